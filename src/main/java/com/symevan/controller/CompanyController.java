/*
 * Exposes company and institution endpoints under /api/company, each handing straight to
 * CompanyService and wrapping its result in an HTTP response. Creation endpoints read a JSON body,
 * while listing and dashboard endpoints return the service's entities or metric map as JSON. The
 * my_ endpoints pass no user identifier, so the service decides whose data comes back.
 */
package com.symevan.controller;

import com.symevan.dto.InstitutionDTO;
import com.symevan.dto.UserCompanyDTO;
import com.symevan.models.Institution;
import com.symevan.models.UserCompany;
import com.symevan.services.CompanyService;

import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/company")
public class CompanyController {


    /**
     * Set once through the constructor, which Spring uses for injection because it is the only
     * constructor.
     */
    private final CompanyService companyService;

    public CompanyController(CompanyService companyService) {
        this.companyService = companyService;
    }

    /**
     * Always answers 201 with a fixed message, since the service call returns nothing; a failure
     * can only surface as an exception thrown from the service.
     */
    @PostMapping("/create")
    public ResponseEntity<?> create(@RequestBody UserCompanyDTO dto){
        companyService.createCompanyWithDocuments(dto);
        return ResponseEntity.status(HttpStatus.CREATED).body("Registado com sucesso");
    }

    /**
     * Unlike /create, the service reports success as a boolean: true gives 201, and false gives
     * 400 with a generic message.
     */
    @PostMapping("/create_institution")
    public ResponseEntity<?> createInstitution(@RequestBody InstitutionDTO dto){
         boolean resp = companyService.createInstitution(dto);
        if (resp) {
            return ResponseEntity.status(HttpStatus.CREATED).body("Registado com sucesso");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");
    }


    @GetMapping("/list_institutions")
    public ResponseEntity<?> listAllInstitutions(){
         List<Institution> resp = companyService.getAllInstitution();
        return ResponseEntity.ok(resp);
    }

    @GetMapping("/my_institution")
    public ResponseEntity<?> getMyInstitution(){
         Institution resp = companyService.getInstitutionByUser();
        return ResponseEntity.ok(resp);
    }

    @GetMapping("/my_companies")
    public ResponseEntity<?> getMyCompanies(){
        System.out.println("Show companny data ");
         List<UserCompany> resp = companyService.getCompanyByUser();
        return ResponseEntity.ok(resp);
    }

    @GetMapping("/list_companies")
    public ResponseEntity<?> listAllCompanies(){
        System.out.println("Show companny data ");
        List<UserCompany> resp = companyService.allCompany();
        return ResponseEntity.ok(resp);
    }

    /**
     * The id in the path is handed to the service, and the map it returns is sent back as a JSON
     * object keyed by its entries.
     */
    @GetMapping("/dashboard/metrics/{id}")
    public ResponseEntity<?> dashboard_metrics(@PathVariable("id") Long id){
        Map<String, Object> resp = companyService.getCompanyDashboardMetrics(id);
        return ResponseEntity.ok(resp);
    }

}

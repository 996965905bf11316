/*
 * Routes the guarantee lifecycle under api/guarantees to GuaranteesService: a request is
 * registered, contractual and missing documents are exchanged, the guarantee is approved or
 * rejected and paid, and follow-up actions are raised and answered. Each handler makes one service
 * call and maps the result to a response. Service calls that return a boolean give 200 with a
 * fixed message on true and 400 on false. Void calls always give 200 with Done, so their failures
 * show only as exceptions. Document downloads stream stored bytes with the stored media type.
 */
package com.symevan.controller;

import com.symevan.dto.AnswerRequestActionDTO;
import com.symevan.dto.ContractualGuaranteeDocumentsDto;
import com.symevan.dto.GuaranteePaymentControlDTO;
import com.symevan.dto.GuaranteesDTO;
import com.symevan.dto.MissingDocumentsRequestDto;
import com.symevan.dto.RequestGuaranteeActionDTO;
import com.symevan.dto.ValidateContractualDocDTO;
import com.symevan.models.BaseDocuments;
import com.symevan.models.ContractualGuaranteeDocuments;
import com.symevan.models.Documents;
import com.symevan.models.GuaranteeMissingDocument;
import com.symevan.models.GuaranteePaymentControl;
import com.symevan.models.GuaranteeRequestAction;
import com.symevan.models.UserGuarantees;
import com.symevan.services.GuaranteesService;

import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/guarantees")
public class GuaranteesController {

    /**
     * Not final, but assigned only in the constructor, which Spring uses for injection.
     */
    private GuaranteesService guaranteesService;

    public GuaranteesController(GuaranteesService guaranteesService) {
        this.guaranteesService = guaranteesService;
    }

    @PostMapping("/send_request")
    public ResponseEntity<?> create(@RequestBody GuaranteesDTO dto) {
        boolean resp = guaranteesService.registerGuaranteesRequest(dto);
        if (resp) {
            return ResponseEntity.ok("Pedido de garantia registado com sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");

    }

    /**
     * No user is passed in, so the service decides which user's guarantees to list. The result is
     * also printed to standard output, which calls toString on every entity in the list.
     */
    @GetMapping("/by_user")
    public ResponseEntity<?> getUserGuarantees() {
        List<UserGuarantees> resp = guaranteesService.allGuaranteesByUser();
        System.out.println("Fund guarante "+resp);
        return ResponseEntity.ok(resp);
    }

    @GetMapping("/by_institution")
    public ResponseEntity<?> getInstitutionGuarantees() {
        List<UserGuarantees> resp = guaranteesService.allGuaranteesByInstitution();
        return ResponseEntity.ok(resp);
    }


    @GetMapping("/by_company/{id}")
    public ResponseEntity<?> getCompanyGuarantees(@PathVariable("id") Long id) {
        List<UserGuarantees> resp = guaranteesService.allGuaranteesByCompany(id);
        return ResponseEntity.ok(resp);
    }

    @GetMapping("/by_id/{id}")
    public ResponseEntity<?> getGuaranteesById(@PathVariable("id") Long id) {
        UserGuarantees resp = guaranteesService.getGuaranteesById(id);
        return ResponseEntity.ok(resp);
    }


    /**
     * Two submission routes exist for the same DTO type: this one calls addContractualDocs, while
     * /send_contractual_documents/client calls submitContractualFiles. Both share the same success
     * and failure messages.
     */
    @PostMapping("/send_contractual_documents")
    public ResponseEntity<?> createContractualDocs(@RequestBody ContractualGuaranteeDocumentsDto dto) throws Exception {
        boolean resp = guaranteesService.addContractualDocs( dto);
        if (resp) {
            return ResponseEntity.ok("Documentos enviados sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");

    }

    @GetMapping("/find_contractual_docs/{id}")
    public ResponseEntity<?> findContractualGuaranteeDocuments(@PathVariable("id") Long id) {

        System.out.println("Start validation here ");
        ContractualGuaranteeDocuments resp = guaranteesService.getContractualGuaranteeDocuments(id);
        return ResponseEntity.ok(resp);

    }


    /**
     * The path has no leading slash, but Spring still maps it beneath api/guarantees. The download
     * name is always the stored name plus .pdf, whatever the stored type. The Content-Type comes
     * from the stored fileType string, so a value MediaType.parseMediaType cannot parse makes the
     * request fail instead of returning the file.
     */
    @GetMapping("guarantee_doc/{id}/download")
    public ResponseEntity<byte[]> downloadDocument(@PathVariable Long id) {
        Documents doc = guaranteesService.getGuaranteeDocById(id);

        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + doc.getName() + ".pdf\"")
                .contentType(MediaType.parseMediaType(doc.getFileType()))
                .body(doc.getFile());
    }


    /**
     * Builds the same response shape as the guarantee document download, but looks up a
     * BaseDocuments record instead of Documents.
     */
    @GetMapping("guarantee_base_doc/{id}/download")
    public ResponseEntity<byte[]> downloadBaseDocument(@PathVariable Long id) {
        BaseDocuments doc = guaranteesService.getGuaranteeBaseDocById(id);

        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + doc.getName() + ".pdf\"")
                .contentType(MediaType.parseMediaType(doc.getFileType()))
                .body(doc.getFile());
    }



    /**
     * Missing documents arrive here in a MissingDocumentsRequestDto, and /list_missing_docs reads
     * them back for a given id.
     */
    @PostMapping("/missing_docs")
    public ResponseEntity<?> saveMissingDocuments(@RequestBody MissingDocumentsRequestDto dto) throws Exception {
        boolean resp = guaranteesService.saveMissingDocuments(dto);
        if (resp) {
            return ResponseEntity.ok("Documentos enviados sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");
    }


    @GetMapping("/list_missing_docs/{id}")
    public ResponseEntity<?> findMissingDocuments(@PathVariable("id") Long id) {
        List<GuaranteeMissingDocument> resp = guaranteesService.listMissingDocuments(id);
        return ResponseEntity.ok(resp);
    }


    /**
     * Approval takes the same DTO type as /missing_docs and is performed by saveGuaranteeFile. Its
     * boolean result picks between 200 and 400.
     */
    @PostMapping("/approve_guarantee")
    public ResponseEntity<?> approveGuarantee(@RequestBody MissingDocumentsRequestDto dto) throws Exception {
        boolean resp = guaranteesService.saveGuaranteeFile(dto);
        if (resp) {
            return ResponseEntity.ok("Garantia aprovada sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");
    }

    /**
     * Rejection takes an AnswerRequestActionDTO, the same type used to answer request actions and
     * beneficiary cancel requests.
     */
    @PostMapping("/reject_guarantee")
    public ResponseEntity<?> rejectGuarantee(@RequestBody AnswerRequestActionDTO dto) throws Exception {
        boolean resp = guaranteesService.rejectGuarantee(dto);
        if (resp) {
            return ResponseEntity.ok("Garantia rejeitada com sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");
    }


    @PostMapping("/send_contractual_documents/client")
    public ResponseEntity<?> createContractualDocsClient(@RequestBody ContractualGuaranteeDocumentsDto dto) throws Exception {
        boolean resp = guaranteesService.submitContractualFiles( dto);
        if (resp) {
            return ResponseEntity.ok("Documentos enviados sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");

    }


    /**
     * Always replies 200 with Done because the service returns nothing; invalid input can only be
     * signalled by an exception from validateContractualDocs.
     */
    @PostMapping("/contractual_doc/validate")
    public ResponseEntity<?> validateContractualDocs(@RequestBody ValidateContractualDocDTO dto) throws Exception {
         guaranteesService.validateContractualDocs( dto);
        return ResponseEntity.ok("Done");
    }
    @PostMapping("/payment/send")
    public ResponseEntity<?> make_guarantee_payment(@RequestBody GuaranteePaymentControlDTO dto) throws Exception {
        guaranteesService.makeGuaranteePayment( dto);
        return ResponseEntity.ok("Done");
    }

    /**
     * Returns the payment record the service gives for the path id, answering 200 even if that
     * record is null.
     */
    @GetMapping("/payment/get/{id}")
    public ResponseEntity<?> get_guarantee_payment(@PathVariable("id") Long id) throws Exception {
        GuaranteePaymentControl resp = guaranteesService.getGuaranteePayment( id);
        return ResponseEntity.ok(resp);
    }

    @PostMapping("/request/action")
    public ResponseEntity<?> request_guarantee_action(@RequestBody RequestGuaranteeActionDTO request) {
        guaranteesService.requestGuaranteeAction(request);
        return ResponseEntity.ok("Done");
    }

    /**
     * Lists every request action the service links to the path id, whereas
     * /request_action/get_by_id looks up one action by its own id.
     */
    @GetMapping("/request_action/get/{id}")
    public ResponseEntity<?> get_request_action_guarantee(@PathVariable("id") Long id) throws Exception {
        List<GuaranteeRequestAction> resp = guaranteesService.getRequestActionByGuarantee(id);
        return ResponseEntity.ok(resp);
    }


    /**
     * The Optional is passed to the response unchanged, so an absent action still yields 200, and
     * the body is whatever the configured JSON mapper makes of an Optional.
     */
    @GetMapping("/request_action/get_by_id/{id}")
    public ResponseEntity<?> get_request_action(@PathVariable("id") Long id) throws Exception {
        Optional<GuaranteeRequestAction> resp = guaranteesService.getRequestAction(id);
        return ResponseEntity.ok(resp);
    }

    /**
     * Like the download routes, this path lacks a leading slash. The service's boolean decides
     * between 200 and 400.
     */
    @PostMapping("request_action/answer")
    public ResponseEntity<?> answer_guarantee_action(@RequestBody AnswerRequestActionDTO request)  {
       boolean resp = guaranteesService.answerRequestAction(request);
        if (resp) {
            return ResponseEntity.ok("Processado com sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");
    }




}

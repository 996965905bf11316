/*
 * Creates and looks up companies and institutions tied to application users, and counts a
 * company's guarantees by status for a dashboard. Owners come from the logged-in user via
 * UserUtils or, for institutions, from an explicit user id looked up in UserRepository. Storage
 * and queries go through the injected repositories. The counting is split into a static helper
 * that works on any list of guarantees.
 */
package com.symevan.services;

import com.symevan.dto.InstitutionDTO;
import com.symevan.dto.UserCompanyDTO;
import com.symevan.models.CompanyDocument;
import com.symevan.models.Institution;
import com.symevan.models.User;
import com.symevan.models.UserCompany;
import com.symevan.models.UserGuarantees;
import com.symevan.services.repository.CompanyDocumentRepository;
import com.symevan.services.repository.InstitutionRepository;
import com.symevan.services.repository.UserCompanyRepository;
import com.symevan.services.repository.UserGuaranteesRepository;
import com.symevan.services.repository.UserRepository;
import com.symevan.utils.UserUtils;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class CompanyService {

    private final UserRepository userRepository;
    private final UserCompanyRepository companyRepository;
    private final CompanyDocumentRepository companyDocumentRepository;
    private final InstitutionRepository institutionRepository;
    private final UserUtils userUtils;
    private final UserGuaranteesRepository userGuaranteesRepository;

    public CompanyService(UserRepository userRepository, UserCompanyRepository companyRepository, CompanyDocumentRepository companyDocumentRepository, InstitutionRepository institutionRepository, UserUtils userUtils, UserGuaranteesRepository userGuaranteesRepository) {
        this.userRepository = userRepository;
        this.companyRepository = companyRepository;
        this.companyDocumentRepository = companyDocumentRepository;
        this.institutionRepository = institutionRepository;
        this.userUtils = userUtils;
        this.userGuaranteesRepository = userGuaranteesRepository;
    }

    /**
     * Builds a UserCompany owned by the logged-in user from the DTO, attaches its documents and
     * saves it in one repository call, returning the saved entity.
     */
    public UserCompany createCompanyWithDocuments(UserCompanyDTO dto) {
        UserCompany company = new UserCompany();
        User user = userUtils.getLoggedUser();
        company.setUser(user);
        company.setCompanyName(dto.getCompanyName());
        company.setEmail(dto.getEmail());
        company.setRegistrationNumber(dto.getRegistrationNumber());
        company.setAddress(dto.getAddress());
        company.setSector(dto.getBusinessSector());
        company.setNuit(dto.getNuit());
        company.setPhone(dto.getPhone());
        company.setContactPersonName(dto.getContactPersonName());
        company.setContactPersonPhone(dto.getContactPersonPhone());
        // City and institution type are not taken from the DTO; they are stored as empty strings
        // rather than left null.
        company.setCity("");
        company.setInstitutionType("");

        // Salvar documentos
        List<CompanyDocument> documents = dto.getDocuments().stream()
                .map(docDto -> {
                    CompanyDocument doc = new CompanyDocument();
                    doc.setName(docDto.getName());
                    doc.setFileType(docDto.getFileType());
                    // Each file arrives Base64-encoded and is stored as raw bytes. Malformed
                    // Base64 makes the decoder throw IllegalArgumentException before anything is
                    // saved. A null documents list fails earlier, at the stream call.
                    doc.setFile(Base64.getDecoder().decode(docDto.getFile()));
                    // Each document points back to the company so the two sides of the relation
                    // agree before saving.
                    doc.setCompany(company);
                    return doc;
                }).toList();

        company.setDocuments(documents);

        return companyRepository.save(company);
    }

    /**
     * Returns false only when an explicit userId matches no user. Any other exception during
     * building or saving is rethrown wrapped in RuntimeException, so callers see either true,
     * false or an unchecked error.
     */
    public boolean createInstitution(InstitutionDTO request) {
        try {
            Institution institution = new Institution();
            Long userId = request.getUserId();
            // This placeholder is always replaced, either by the looked-up user or by the
            // logged-in user.
            User user = new User();
            if (userId != null) {
                Optional<User> usr = userRepository.findById(userId);
                if (usr.isEmpty()) {
                    System.out.println("User not found");
                    return false;

                } else user = usr.get();
            } else {
                user = userUtils.getLoggedUser();
            }

            institution.setInstitutionType(request.getInstitutionType());
            institution.setName(request.getName());
            institution.setUser(user);
            institution.setEmail(request.getEmail());
            institution.setNuit(request.getNuit());
            institution.setAddress(request.getAddress());
            institution.setCity(request.getCity());
            institution.setPhone(request.getPhone());
            institution.setSector(request.getSector());
            institution.setRegistrationNumber(request.getRegistrationNumber());

            institutionRepository.save(institution);

            return true;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public List<Institution> getAllInstitution() {
        return institutionRepository.findAll();
    }

    /**
     * Resolves the logged-in user first, so it depends on an authenticated context. The repository
     * method returns a single Institution for that user id.
     */
    public Institution getInstitutionByUser() {
        User user = userUtils.getLoggedUser();
        return institutionRepository.findByUserId(user.getId());
    }

    public List<UserCompany> getCompanyByUser() {
        User user = userUtils.getLoggedUser();
        return companyRepository.findByUserId(user.getId());
    }

    public List<UserCompany> allCompany() {
        return companyRepository.findAll();
    }

    /**
     * A missing company id yields an empty map with no keys at all. An existing company with no
     * guarantees instead yields both counts as 0.
     */
    public Map<String, Object> getCompanyDashboardMetrics(Long id) {
        Map<String, Object> response = new HashMap<>();
        Optional<UserCompany> userCompanyOpt = companyRepository.findById(id);
        if (userCompanyOpt.isEmpty()) return response;
        UserCompany userCompany = userCompanyOpt.get();

        List<UserGuarantees> guarantees = userGuaranteesRepository.findByApplicantsCompanyId(userCompany.getId());

        return guaranteeMetrics(guarantees);
    }

    /**
     * Package-private and static, so other code in this package can reuse it on any guarantee
     * list. Statuses are matched case-insensitively and null or other statuses are not counted.
     * For example, PENDING, pending, APPROVED and REJECTED give guarantee_pendings = 2 and
     * guarantee_approved = 1, both as Long values.
     */
    static Map<String, Object> guaranteeMetrics(List<UserGuarantees> guarantees) {
        Map<String, Object> response = new HashMap<>();
        long guaranteePendings = guarantees.stream().filter(g -> "PENDING".equalsIgnoreCase(g.getStatus())).count();
        long guaranteeApproved = guarantees.stream().filter(g -> "APPROVED".equalsIgnoreCase(g.getStatus())).count();

        response.put("guarantee_pendings", guaranteePendings);
        response.put("guarantee_approved", guaranteeApproved);

        return response;
    }
}

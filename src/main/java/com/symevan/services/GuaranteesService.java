/*
 * Runs the guarantee lifecycle between an applicant company, an insurer institution and a
 * beneficiary, saving each step through the repositories and announcing it by mail. A request
 * starts PENDING in registerGuaranteesRequest, becomes INPROGRESS once addContractualDocs adds
 * requested documents and two generated PDFs, and ends APPROVED in saveGuaranteeFile or REJECTED
 * in rejectGuarantee. Edit, cancel and execute requests become GuaranteeRequestAction rows. They
 * are settled by answerRequestAction or, for a beneficiary's cancel answer, by
 * beneficiary_answer_cancel_request, and these may set CANCELED or EXECUTED. Beneficiaries act
 * through OTP links built on baseUrl and checked by validateGuaranteeOTP.
 */
package com.symevan.services;

import com.symevan.dto.AnswerRequestActionDTO;
import com.symevan.dto.ContractualGuaranteeDocumentsDto;
import com.symevan.dto.ExecuteGuaranteeDTO;
import com.symevan.dto.GuaranteeBeneficiaryApprovalMail;
import com.symevan.dto.GuaranteeCancelDecisionMail;
import com.symevan.dto.GuaranteeCancelRequestMail;
import com.symevan.dto.GuaranteeDecisionMail;
import com.symevan.dto.GuaranteeEditDecisionMail;
import com.symevan.dto.GuaranteeEditRequestMail;
import com.symevan.dto.GuaranteeExecutionApprovedMail;
import com.symevan.dto.GuaranteeExecutionRejectedMail;
import com.symevan.dto.GuaranteeExecutionRequestMail;
import com.symevan.dto.GuaranteePaymentControlDTO;
import com.symevan.dto.GuaranteesDTO;
import com.symevan.dto.MissingDocumentsRequestDto;
import com.symevan.dto.RequestGuaranteeActionDTO;
import com.symevan.dto.ValidateContractualDocDTO;
import com.symevan.models.BaseDocuments;
import com.symevan.models.ContractualGuaranteeDocuments;
import com.symevan.models.Documents;
import com.symevan.models.ExecuteGuarantee;
import com.symevan.models.GuaranteeMissingDocument;
import com.symevan.models.GuaranteePaymentControl;
import com.symevan.models.GuaranteeRequestAction;
import com.symevan.models.Institution;
import com.symevan.models.OTPModel;
import com.symevan.models.User;
import com.symevan.models.UserGuarantees;
import com.symevan.services.pdf.ContractualDocs;
import com.symevan.services.repository.BaseDocumentRepository;
import com.symevan.services.repository.ContractualGuaranteeDocumentsRepository;
import com.symevan.services.repository.DocumentRepository;
import com.symevan.services.repository.ExecuteGuaranteeRepository;
import com.symevan.services.repository.GuaranteeMissingDocumentRepository;
import com.symevan.services.repository.GuaranteePaymentControlRepository;
import com.symevan.services.repository.GuaranteeRequestActionRepository;
import com.symevan.services.repository.InstitutionRepository;
import com.symevan.services.repository.OTPRepository;
import com.symevan.services.repository.UserCompanyRepository;
import com.symevan.services.repository.UserGuaranteesRepository;
import com.symevan.services.repository.UserKycRepository;
import com.symevan.services.repository.UserRepository;
import com.symevan.utils.MailAddress;
import com.symevan.utils.SystemUtils;
import com.symevan.utils.UserUtils;

import jakarta.transaction.Transactional;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;

/**
 * Spring creates one shared instance and fills every final field through the constructor; apart
 * from baseUrl there is no other state, so methods keep nothing between calls and reload the
 * guarantee by id each time.
 */
@Service
public class GuaranteesService {

    /**
     * Front-end root read from the app.base-front-url property; executeGuarantee appends
     * "/execute/" and requestGuaranteeAction appends "/cancel/{guaranteeId}/" before passing the
     * result to OTPModel.create, so a trailing slash here would double the separator.
     */
    @Value("${app.base-front-url}")
    private String baseUrl;

    private final UserRepository userRepository;
    private final UserGuaranteesRepository userGuaranteesRepository;
    /**
     * Source of the logged-in User for registration, contract generation, payments and edit or
     * cancel requests.
     */
    private final UserUtils userUtils;
    private final InstitutionRepository institutionRepository;
    private final BaseDocumentRepository baseDocumentRepository;
    private final ContractualGuaranteeDocumentsRepository contractualGuaranteeDocumentsRepository;
    private final DocumentRepository documentsRepository;
    private final GuaranteeMissingDocumentRepository guaranteeMissingDocumentRepository;
    private final UserCompanyRepository userCompanyRepository;
    private final GuaranteePaymentControlRepository guaranteePaymentControlRepository;
    /**
     * Sends the issued-guarantee mail with its PDF and the plain HTML mail that carries the
     * execution OTP link.
     */
    private final EmailService emailService;
    private final UserKycRepository userKycRepository;
    /**
     * Stores the OTP records whose links go to beneficiaries; validateGuaranteeOTP looks them up
     * again by code.
     */
    private final OTPRepository otpRepository;
    /**
     * Holds the execution record of a guarantee; executeGuarantee(ExecuteGuaranteeDTO) refuses to
     * create a second one, and answerRequestAction reloads it by guarantee id with isExecuted
     * false.
     */
    private final ExecuteGuaranteeRepository executeGuaranteeRepository;
    /**
     * Stores edit, cancel and execute requests; the readers below filter them by the status value
     * "PENDING".
     */
    private final GuaranteeRequestActionRepository guaranteeRequestActionRepository;
    /**
     * Sends the structured request and decision mails built from the *Mail records in this class.
     */
    private final AdvancedEmailService advancedEmailService;

    /**
     * Constructor injection: Spring passes every dependency, and the assignments are independent,
     * so their order has no effect.
     */
    public GuaranteesService(
            UserRepository userRepository,
            UserGuaranteesRepository userGuaranteesRepository,
            InstitutionRepository institutionRepository,
            UserUtils userUtils, BaseDocumentRepository baseDocumentRepository,
            ContractualGuaranteeDocumentsRepository contractualGuaranteeDocumentsRepository,
            DocumentRepository documentsRepository,
            GuaranteeMissingDocumentRepository guaranteeMissingDocumentRepository,
            UserCompanyRepository userCompanyRepository,
            GuaranteePaymentControlRepository guaranteePaymentControlRepository,
            EmailService emailService,
            UserKycRepository userKycRepository,
            OTPRepository otpRepository,
            ExecuteGuaranteeRepository executeGuaranteeRepository,
            GuaranteeRequestActionRepository guaranteeRequestActionRepository,
            AdvancedEmailService advancedEmailService
    ) {
        this.userUtils = userUtils;
        this.userGuaranteesRepository = userGuaranteesRepository;
        this.userRepository = userRepository;
        this.institutionRepository = institutionRepository;
        this.baseDocumentRepository = baseDocumentRepository;
        this.contractualGuaranteeDocumentsRepository = contractualGuaranteeDocumentsRepository;
        this.documentsRepository = documentsRepository;
        this.guaranteeMissingDocumentRepository = guaranteeMissingDocumentRepository;
        this.userCompanyRepository = userCompanyRepository;
        this.guaranteePaymentControlRepository = guaranteePaymentControlRepository;
        this.emailService = emailService;
        this.userKycRepository = userKycRepository;
        this.otpRepository = otpRepository;
        this.executeGuaranteeRepository = executeGuaranteeRepository;
        this.guaranteeRequestActionRepository = guaranteeRequestActionRepository;
        this.advancedEmailService = advancedEmailService;
    }

    /**
     * Creates a PENDING guarantee for the logged-in user from form data and base64 attachments.
     * Every failure is caught and turned into false: an unknown institution or company id, a date
     * not in ISO yyyy-MM-dd form, bad base64, or a save error. Callers therefore learn only
     * success or failure, never the cause.
     */
    public boolean registerGuaranteesRequest(GuaranteesDTO request) {
        try {
            UserGuarantees guarantees = new UserGuarantees();
            // Get authenticated user
            User user = userUtils.getLoggedUser();
            System.out.println("Loged user " + user);
            guarantees.setUser(user);
            // Associate other relations
            guarantees.setInstitution(
                    institutionRepository.findById(request.getInstitutionId())
                            .orElseThrow(() -> new RuntimeException("Instituição não encontrado"))
            );
            // Map simple fields
            guarantees.setGuaranteeType(request.getGuaranteeType());
            // The applicant company is looked up by id; a missing row throws here and ends in the
            // false return below.
            guarantees.setApplicantsCompany(
                    userCompanyRepository.findById(request.getApplicantsCompanyId())
                            .orElseThrow(() -> new RuntimeException("Company não encontrado"))
            );
            guarantees.setDescription(request.getDescription());
            guarantees.setGuaranteePrice(request.getGuaranteePrice());
            guarantees.setProjectName(request.getProjectName());
            guarantees.setGuaranteeDurationMonth(request.getGuaranteeDurationMonth());
            // Beneficiary name and email are copied as given; saveGuaranteeFile later sends the
            // issued file to this email, and the cancel and execution flows address the
            // beneficiary with it.
            guarantees.setBeneficiaryInstitution(request.getBeneficiaryInstitution());
            guarantees.setBeneficiaryInstitutionEmail(request.getBeneficiaryInstitutionEmail());
            guarantees.setContestNumber(request.getContestNumber());
            // Parse dates
            if (request.getGuaranteeStartDate() != null && !request.getGuaranteeStartDate().isEmpty()) {
                // Null or empty dates leave the field unset; any other text goes through
                // LocalDate.parse, whose default ISO format rejects forms such as dd/MM/yyyy and
                // throws into the catch below.
                guarantees.setGuaranteeStartDate(LocalDate.parse(request.getGuaranteeStartDate()));
            }

            if (request.getGuaranteeEndDate() != null && !request.getGuaranteeEndDate().isEmpty()) {
                guarantees.setGuaranteeEndDate(LocalDate.parse(request.getGuaranteeEndDate()));
            }
            guarantees.setBeneficiaryPhone(request.getBeneficiaryPhone());
            // PENDING is the entry state; addContractualDocs later moves it to INPROGRESS.
            guarantees.setStatus("PENDING");

            // Map Documents
            List<Documents> documents = request.getDocuments().stream().map(docDto -> {
                Documents doc = new Documents();
                doc.setName(docDto.getName());
                doc.setFileType(docDto.getFileType());
                // Payloads arrive base64 encoded; malformed text makes the decoder throw
                // IllegalArgumentException, which the catch below turns into false.
                doc.setFile(Base64.getDecoder().decode(docDto.getFile())); // Assuming file is base64
                // The back-reference makes each attachment row point at this guarantee.
                doc.setGuarantees(guarantees);
                return doc;
            }).toList();

            guarantees.setDocuments(documents);

            // Save entity
            userGuaranteesRepository.save(guarantees);
        } catch (Exception e) {
            // The exception text goes only to standard output; the caller sees just false.
            System.out.println("Nao foi possivel concluir a sua operacoa " + e.toString());
            return false;
        }
        return true;
    }

    @Transactional
    public List<UserGuarantees> allGuaranteesByUser() {
        User user = userUtils.getLoggedUser();
        return userGuaranteesRepository.findByUserId(user.getId());
    }

    /**
     * Guarantees addressed to the institution owned by the logged-in user, newest id first; a user
     * with no institution gets an empty list rather than an error.
     */
    @Transactional
    public List<UserGuarantees> allGuaranteesByInstitution() {
        User user = userUtils.getLoggedUser();
        Institution institution = institutionRepository.findByUserId(user.getId());
        if (institution == null) return List.of();
        return userGuaranteesRepository.findByInstitutionIdOrderByIdDesc(institution.getId());
    }

    /**
     * Guarantees of one applicant company, newest id first, for the company id as the caller gives
     * it.
     */
    @Transactional
    public List<UserGuarantees> allGuaranteesByCompany(Long id) {
        return userGuaranteesRepository.findByApplicantsCompanyIdOrderByIdDesc(id);
    }

    /**
     * Throws RuntimeException for an unknown id, so callers get an entity or an exception, never
     * null.
     */
    @Transactional
    public UserGuarantees getGuaranteesById(Long id) {
        return userGuaranteesRepository.findById(id).orElseThrow(() -> new RuntimeException("Garantia nao encontrada!"));
    }

    /**
     * Insurer's reply to a PENDING request: it records the documents still needed, renders a
     * comfort letter and a guarantee contract to PDF, and sets INPROGRESS. Any failure is caught
     * and yields false. This includes a null institution, company, price or creation date while
     * the templates are being filled.
     */
    @Transactional
    public boolean addContractualDocs(ContractualGuaranteeDocumentsDto dto) throws Exception {
        try {
            // Formats the guarantee creation date for the comfort letter as day, month name and
            // year joined by "de"; the pt-MZ locale supplies the Portuguese month names.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy", new Locale("pt", "MZ"));
            // ContractualDocs is created directly here, one per call, rather than injected.
            ContractualDocs docService = new ContractualDocs();
            // Get authenticated user
            User user = userUtils.getLoggedUser();
            // Fetch guarantee
            UserGuarantees guarantee = userGuaranteesRepository.findById(dto.getGuarantee_id())
                    .orElseThrow(() -> new RuntimeException("Guarantee not found"));
            // Save requested missing documents
            for (MissingDocumentsRequestDto.MissingDocDto doc : dto.getRequested_documents()) {
                // Each requested document becomes a row with uploaded false; listMissingDocuments
                // hides the whole list only once every such row has been uploaded through
                // saveMissingDocuments.
                GuaranteeMissingDocument missing = new GuaranteeMissingDocument();
                missing.setName(doc.getName());
                missing.setDescription(doc.getDescription());
                missing.setGuarantee(guarantee);
                missing.setUploaded(false);
                guaranteeMissingDocumentRepository.save(missing);
            }

            // Handle contract files
            ContractualGuaranteeDocuments record = new ContractualGuaranteeDocuments();
            // The record starts neither submitted nor approved; submitContractualFiles and
            // validateContractualDocs change these flags later.
            record.setRequestType(dto.getRequest_type());
            record.setGuaranteeFee(dto.getGuarantee_fee());
            record.setGuarantee(guarantee);
            record.setContractualDocSubmitted(false);
            record.setContractualDocApproved(false);

            List<BaseDocuments> contractFiles = new ArrayList<>();
            // Comfort letter
            BaseDocuments comfortLetter = new BaseDocuments();
            comfortLetter.setName("Carta Conforto");
            comfortLetter.setFileType("application/pdf");
            System.out.println("Gerando Carta conrto");
            // The letter is filled from the insurer institution, the applicant company and its
            // owner's full name, the price as digits and in words, the description, and the
            // creation date formatted above. The resulting HTML is converted to PDF bytes.
            comfortLetter.setFile(
                            PdfGenericServices.generatePdfFromHtml(
                                    docService.generateComfortLetterHtml(
                                            guarantee.getInstitution().getName(),
                                            guarantee.getInstitution().getAddress(),
                                            guarantee.getInstitution().getCity(),
                                            guarantee.getProjectName(),
                                            guarantee.getApplicantsCompany().getUser().getFullName(),
                                            guarantee.getApplicantsCompany().getAddress(),
                                            guarantee.getApplicantsCompany().getCity(),
                                            guarantee.getGuaranteePrice().toString(),
                                            SystemUtils.convertDecimalToWords(guarantee.getGuaranteePrice()),
                                            guarantee.getDescription(),
                                            guarantee.getApplicantsCompany().getCity(),
                                            guarantee.getCreatedAt().format(formatter)
                                    )
                            )
            );

            // Guarantee contract
            BaseDocuments guaranteeContract = new BaseDocuments();
            guaranteeContract.setName("Contrato de garantia");
            guaranteeContract.setFileType("application/pdf");
            System.out.println("Gerando Contrato de garanti");
            // The contract template receives the user making this call, not the applicant
            // company's owner.
            guaranteeContract.setFile(
                    PdfGenericServices.generatePdfFromHtml(
                            docService.generateWarrantyContractHtml(
                                    user
                            )
                    )
            );
            // The comfort letter goes first and the contract second; submitContractualFiles later
            // appends uploaded files after them in the same list.
            contractFiles.add(comfortLetter);
            contractFiles.add(guaranteeContract);

            record.setContractFiles(contractFiles);
            // Status change and record save share this transaction, so the rollback below undoes
            // both together with the missing-document rows.
            guarantee.setStatus("INPROGRESS");
            // Save guarantee to apply changess
            userGuaranteesRepository.save(guarantee);
            // Save everything
            contractualGuaranteeDocumentsRepository.save(record);

            return true;

        } catch (Exception e) {
            System.out.println("FALHA AO SALVAR DOCUMENTOS CONTRACTUAIS " + e.toString());
            // Marking rollback-only undoes every write of this call while the method still returns
            // false instead of throwing.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }

    /**
     * Contractual record of a guarantee, looked up by the guarantee id rather than by the record's
     * own id.
     */
    @Transactional
    public ContractualGuaranteeDocuments getContractualGuaranteeDocuments(Long id) {
        return contractualGuaranteeDocumentsRepository.findByGuaranteeId(id);
    }

    /**
     * Guarantee attachments (Documents), as opposed to the BaseDocuments used for contract files,
     * payment proofs and request uploads, which getGuaranteeBaseDocById fetches.
     */
    public Documents getGuaranteeDocById(Long id) {
        return documentsRepository.findById(id).orElseThrow(() -> new RuntimeException("Documento não encontrado : " + id));
    }

    /**
     * BaseDocuments lookup; throws with the id in the message when the row is absent.
     */
    public BaseDocuments getGuaranteeBaseDocById(Long id) {
        return baseDocumentRepository.findById(id).orElseThrow(() -> new RuntimeException("Documento não encontrado : " + id));
    }

    /**
     * Handles three kinds of call, chosen by missing_doc_id and is_update. With no missing_doc_id
     * the file is a free attachment and marks the contract submitted. With missing_doc_id and
     * is_update true it fulfils that requested document. With missing_doc_id but is_update false
     * or null it adds new document requests from getDocuments(), and the id serves only to pick
     * this branch. Failures are caught and reported as false.
     */
    @Transactional
    public boolean saveMissingDocuments(MissingDocumentsRequestDto dto) {
        try {
            // Fetch guarantee
            UserGuarantees guarantee = userGuaranteesRepository.findById(dto.getGuarantee_id())
                    .orElseThrow(() -> new RuntimeException("Garantia não encontrada"));

            if (dto.getMissing_doc_id() == null) {
                // Save uploaded documents
                // Map Documents
                Documents doc = new Documents();
                doc.setName(dto.getDocument_name());
                doc.setFileType(dto.getFile_type());
                doc.setFile(Base64.getDecoder().decode(dto.getFile()));
                doc.setGuarantees(guarantee);
                List<Documents> docs = guarantee.getDocuments();
                // A null collection is replaced by a fresh list so the add below has a target.
                if (docs == null) docs = new ArrayList<>();
                docs.add(doc);
                guarantee.setDocuments(docs);
                // Flags the guarantee as having received its contract upload.
                guarantee.setContractSubmitted(true);
                // Save guarantee to apply changes
                userGuaranteesRepository.save(guarantee);
            } else {
                // Boolean.TRUE.equals treats a null flag as false, so a request without is_update
                // falls into the branch that creates new document requests.
                if (Boolean.TRUE.equals(dto.getIs_update())) {

                    // Save uploaded documents
                    GuaranteeMissingDocument missingDocument = guaranteeMissingDocumentRepository.findById(dto.getMissing_doc_id()).orElseThrow(() -> new RuntimeException("Missing Doc não encontrada"));
                    // Map Documents
                    Documents doc = new Documents();
                    doc.setName(dto.getDocument_name());
                    doc.setFileType(dto.getFile_type());
                    doc.setFile(Base64.getDecoder().decode(dto.getFile()));
                    doc.setGuarantees(guarantee);
                    List<Documents> docs = guarantee.getDocuments();
                    if (docs == null) docs = new ArrayList<>();
                    docs.add(doc);
                    guarantee.setDocuments(docs);
                    // missing doc is now uploaded
                    missingDocument.setUploaded(true);
                    guaranteeMissingDocumentRepository.save(missingDocument);
                    // Save guarantee to apply changes
                    userGuaranteesRepository.save(guarantee);
                } else {
                    //adicionar documentos adicionais
                    // Save requested missing documents
                    for (MissingDocumentsRequestDto.MissingDocDto doc : dto.getDocuments()) {
                        // Each entry becomes a new outstanding request with uploaded false, in the
                        // same shape as the ones addContractualDocs creates.
                        GuaranteeMissingDocument missing = new GuaranteeMissingDocument();
                        missing.setName(doc.getName());
                        missing.setDescription(doc.getDescription());
                        missing.setGuarantee(guarantee);
                        missing.setUploaded(false);
                        guaranteeMissingDocumentRepository.save(missing);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("Falha ao salvar MISSING DOCS" + e.toString());
            return false;

        }
    }

    /**
     * Returns the outstanding documents for a guarantee as the full list or as nothing. allMatch
     * is true on an empty stream, so no rows and all rows uploaded both give an empty list. With
     * three rows of which two are uploaded, all three come back, the uploaded two included.
     */
    @Transactional
    public List<GuaranteeMissingDocument> listMissingDocuments(Long id) {
        List<GuaranteeMissingDocument> docs = guaranteeMissingDocumentRepository.findByGuaranteeId(id);
        boolean allUploaded = docs.stream().allMatch(GuaranteeMissingDocument::isUploaded);
        if (allUploaded) {
            // Collections.emptyList is immutable, so callers cannot add to the returned list in
            // this case.
            docs = java.util.Collections.emptyList();
        }
        return docs;
    }

    /**
     * Issues the guarantee. It stamps the uploaded PDF with a new reference, a QR code and a
     * footer, and stores it as the guarantee file. It then sets the insurer reference and status
     * APPROVED and mails the stamped file to the beneficiary. The mail is sent inside the try, so
     * a mail failure is caught, marks the transaction rollback-only, undoes the saves and returns
     * false.
     */
    @Transactional
    public boolean saveGuaranteeFile(MissingDocumentsRequestDto dto) {
        try {
            // Fetch guarantee
            UserGuarantees guarantee = userGuaranteesRepository.findById(dto.getGuarantee_id())
                    .orElseThrow(() -> new RuntimeException("Garantia não encontrada"));

            // Save uploaded documents
            // Map Documents
            // generate certificate reference
            String ref = SystemUtils.generateReference();
            // add QR and footer into file
            byte[] fileWithFooter = PdfGenericServices.addFooterWithQr(
                    Base64.getDecoder().decode(dto.getFile()),
                    ref,
                    "http://guarantee-portal.example/cerificate/"
            );

            // The same stamped bytes are stored and mailed, so the saved file and the mail
            // attachment carry the same reference.
            Documents doc = new Documents();
            doc.setName(dto.getDocument_name());
            doc.setFileType(dto.getFile_type());
            doc.setFile(fileWithFooter);
            doc.setGuarantees(guarantee);
            // The document is saved as its own row first, before the guarantee points to it as its
            // guarantee file.
            documentsRepository.save(doc);
            guarantee.setGuaranteeFile(doc);
            // The generated reference stays on the guarantee; the request and decision mails later
            // quote it through getRef.
            guarantee.setRef(ref);
            // set insurer reference
            guarantee.setInsurerRef(dto.getInsurerReference());
            guarantee.setStatus("APPROVED");
            // Save guarantee to apply changes
            userGuaranteesRepository.save(guarantee);
            // NOTIFY BENEFICIARY VIA EMAIL
            emailService.sendGuaranteeIssuedEmail(guarantee.getBeneficiaryInstitutionEmail(), guarantee.getBeneficiaryInstitution(), guarantee.getGuaranteeType(), fileWithFooter);
            return true;
        } catch (Exception e) {
            System.out.println("Falha ao salvar Aprovacao de garantia " + e.toString());
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;

        }
    }

    /**
     * Rejects a request only when the DTO status is exactly "REJECTION", because contentEquals is
     * case-sensitive. It then sets REJECTED and mails the applicant company with the given reason.
     * Any other status returns false and changes nothing, and a null status throws
     * NullPointerException.
     */
    @Transactional
    public boolean rejectGuarantee(AnswerRequestActionDTO dto) {
        // Fetch guarantee
        UserGuarantees guarantee = userGuaranteesRepository.findById(dto.getGuaranteeId())
                .orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        if (dto.getStatus().contentEquals("REJECTION")) {
            guarantee.setStatus("REJECTED");
            // Mail data holds the guarantee id and reference, company and insurer names, the
            // decision time, the request date taken from createdAt and the reason; the empty
            // string fills the following text slot.
            GuaranteeDecisionMail data = new GuaranteeDecisionMail(
                    guarantee.getId().toString(),
                    guarantee.getRef(),
                    guarantee.getApplicantsCompany().getCompanyName(),
                    guarantee.getInstitution().getName(),
                    OffsetDateTime.now().toLocalDateTime(),
                    guarantee.getCreatedAt().toLocalDate(),
                    dto.getReason(),
                    "",
                    List.of(
                            new MailAddress(guarantee.getApplicantsCompany().getEmail(), guarantee.getApplicantsCompany().getCompanyName())
                    )
            );
            userGuaranteesRepository.save(guarantee);

            // The mail goes out after the save; if sending throws, the RuntimeException leaves
            // this transactional method and the status change is rolled back.
            advancedEmailService.sendGuaranteeIssueRejectedMail(data);

            return true;
        }
        return false;
    }

    /**
     * Applicant upload of signed contractual files. Each base64 file is decoded and appended to
     * the record's existing list after the two generated PDFs. Both the record
     * (contractualDocSubmitted) and the guarantee (contractSubmitted) are then flagged as
     * submitted. The record is found by contractual_doc_id, not by guarantee id, and any failure
     * returns false.
     */
    @Transactional
    public boolean submitContractualFiles(ContractualGuaranteeDocumentsDto dto) {
        try {
            // Fetch guarantee
            UserGuarantees guarantee = userGuaranteesRepository.findById(dto.getGuarantee_id()).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
            ContractualGuaranteeDocuments contractualGuaranteeDocuments = contractualGuaranteeDocumentsRepository.findById(dto.getContractual_doc_id()).orElseThrow(() -> new RuntimeException("Doc Contratuais não encontrada"));

            // Map Documents
            List<BaseDocuments> documents = dto.getFiles().stream().map(docDto -> {
                System.out.println("Show Contract docs saved " + docDto.getName());
                BaseDocuments doc = new BaseDocuments();
                doc.setName(docDto.getName());
                doc.setFileType(docDto.getFileType());
                doc.setFile(Base64.getDecoder().decode(docDto.getFile()));
                return doc;
            }).toList();

            // The existing list is extended in place rather than replaced, so the generated
            // comfort letter and contract stay in the record.
            List<BaseDocuments> existingDocs = contractualGuaranteeDocuments.getContractFiles();
            contractualGuaranteeDocuments.setContractualDocSubmitted(true);
            existingDocs.addAll(documents);
            guarantee.setContractSubmitted(true);
            userGuaranteesRepository.save(guarantee);
            // Save everything
            contractualGuaranteeDocumentsRepository.save(contractualGuaranteeDocuments);
            return true;
        } catch (Exception e) {
            System.out.println("ERRO AO SALVAR submitContractualFiles " + e.toString());
            return false;
        }
    }

    /**
     * Applies the insurer's verdict on the submitted contract files. Status is compared ignoring
     * case, so "approved" and "APPROVED" both match. Approval clears the rejected flag; rejection
     * clears approval and stores the description as justification. Any other status saves the
     * record unchanged. A guarantee with no contractual record makes the call fail.
     */
    public void validateContractualDocs(ValidateContractualDocDTO dto) {
        ContractualGuaranteeDocuments contractualGuaranteeDocuments = contractualGuaranteeDocumentsRepository.findByGuaranteeId(dto.getGuaranteeId());
        if (dto.getStatus().equalsIgnoreCase("Approved")) {
            contractualGuaranteeDocuments.setContractualDocRejected(false);
            // Approval changes only the two flags and leaves any earlier rejection justification
            // in place.
            contractualGuaranteeDocuments.setContractualDocApproved(true);
        }

        if (dto.getStatus().equalsIgnoreCase("Rejected")) {
            contractualGuaranteeDocuments.setContractualDocRejected(true);
            contractualGuaranteeDocuments.setContractualDocApproved(false);
            contractualGuaranteeDocuments.setRejectionJustification(dto.getDescription());
        }

        contractualGuaranteeDocumentsRepository.save(contractualGuaranteeDocuments);
    }

    /**
     * Records a payment by the logged-in user against a guarantee, copying method, amount, mobile
     * number and wallet as given. Failures surface as exceptions, because once the save returns
     * the map reports saved true with a fixed success message.
     */
    public Map<String, Object> makeGuaranteePayment(GuaranteePaymentControlDTO dto) {
        Map<String, Object> response = new HashMap<>();
        GuaranteePaymentControl paymentControl = new GuaranteePaymentControl();
        User user = userUtils.getLoggedUser();
        UserGuarantees guarantees = userGuaranteesRepository.findById(dto.getGuaranteeId()).orElseThrow(() -> new RuntimeException("Guarantee not found"));
        // Map simple fields
        paymentControl.setPaymentMethod(dto.getPaymentMethod());
        paymentControl.setGuarantee(guarantees);
        paymentControl.setAmount(dto.getAmount());
        paymentControl.setMobileNumber(dto.getMobileNumber());
        paymentControl.setUser(user);
        paymentControl.setWallet(dto.getWallet());

        // getProofFile() is called without a null check, so a payment without proof must send an
        // empty string; non-empty text is base64 decoded into a single BaseDocuments entry.
        if (!dto.getProofFile().isEmpty()) {
            List<BaseDocuments> documents = new ArrayList<>();
            BaseDocuments doc = new BaseDocuments();
            doc.setName(dto.getProofFileName());
            doc.setFileType(dto.getProofFileType());
            doc.setFile(Base64.getDecoder().decode(dto.getProofFile())); // Assuming file is base64
            documents.add(doc);
            paymentControl.setProofTransferFiles(documents);
        }
        guaranteePaymentControlRepository.save(paymentControl);
        response.put("saved", true);
        response.put("message", "Pagamento efectuado com sucesso");
        return response;
    }

    /**
     * Returns the payment found for the guarantee, or null when there is none.
     */
    public GuaranteePaymentControl getGuaranteePayment(Long id) {
        Optional<GuaranteePaymentControl> guaranteePaymentControl = guaranteePaymentControlRepository.findByGuaranteeId(id);
        return guaranteePaymentControl.orElse(null);
    }

    /**
     * Invites the beneficiary to request execution. It stores an OTP record built from baseUrl +
     * "/execute/", the value 72 and the guarantee id. It then mails the beneficiary HTML with the
     * record's final URL and the guarantee reference. The guarantee itself is left unchanged; the
     * beneficiary's answer arrives in executeGuarantee(ExecuteGuaranteeDTO).
     */
    public void executeGuarantee(Long guaranteeId) {
        // Fetch guarantee
        UserGuarantees guarantee = userGuaranteesRepository.findById(guaranteeId).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        String url = baseUrl + "/execute/";
        OTPModel otp = OTPModel.create(url, 72, guarantee.getId());
        // The OTP record is saved before mailing, so its code can already be found by
        // validateGuaranteeOTP when the link is opened.
        otpRepository.save(otp);
        emailService.sendCustomEmail(guarantee.getBeneficiaryInstitutionEmail(), "Pedido de execução de garantia",
                emailService.getGuaranteeExecutionEmailHtml(otp.getFinalUrl(), guarantee.getRef())
        );
    }

    /**
     * Resolves an OTP code to its guarantee. An unknown or expired code gives null, while a valid
     * code whose guarantee no longer exists throws. The code is not marked as used here, so it
     * keeps resolving until it expires.
     */
    public UserGuarantees validateGuaranteeOTP(String otp) {
        Optional<OTPModel> otpR = otpRepository.findByCode(otp);
        if (otpR.isEmpty()) return null;
        OTPModel otpModel = otpR.get();
        if (otpModel.isExpired()) return null;
        return userGuaranteesRepository.findById(otpModel.getObjectId()).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
    }

    /**
     * Beneficiary's answer to the execution invitation. "REFUSE" returns at once and records
     * nothing. If the guarantee already has an execution record, the call also returns silently,
     * so this path creates at most one record per guarantee. Otherwise it stores an unexecuted
     * ExecuteGuarantee and a "Request execute" action in the beneficiary's name. It then mails the
     * applicant company and the insurer with the given reason.
     */
    public void executeGuarantee(ExecuteGuaranteeDTO dto) {
        // Fetch guarantee
        UserGuarantees guarantees = userGuaranteesRepository.findById(dto.getGuaranteeId()).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy 'pelas' HH:mm", new Locale("pt", "MZ"));
        // contentEquals is case-sensitive, so only the exact string REFUSE stops here; every other
        // non-null status goes on to the duplicate check.
        if (dto.getStatus().contentEquals("REFUSE")) {
            return;
        }
        if (executeGuaranteeRepository.findByGuaranteeId(guarantees.getId()).isPresent()) {
            return;
        }
        ExecuteGuarantee executeGuarantee = new ExecuteGuarantee();
        executeGuarantee.setGuaranteeId(guarantees.getId());
        // answerRequestAction finds this record through findByGuaranteeIdAndIsExecuted(..., false)
        // and sets executed to true only when it approves the execution.
        executeGuarantee.setExecuted(false);
        // Request execution
        GuaranteeRequestAction guaranteeRequestAction = new GuaranteeRequestAction();
        guaranteeRequestAction.setGuarantee(guarantees);
        // This literal must match the "Request execute" string that answerRequestAction compares
        // against, or the action is never handled as an execution.
        guaranteeRequestAction.setRequestType("Request execute");
        guaranteeRequestAction.setRequestedByEmail(guarantees.getBeneficiaryInstitutionEmail());
        guaranteeRequestAction.setRequestedByName(guarantees.getBeneficiaryInstitution());

        executeGuaranteeRepository.save(executeGuarantee);
        guaranteeRequestActionRepository.save(guaranteeRequestAction);

        GuaranteeExecutionRequestMail data = new GuaranteeExecutionRequestMail(
                guarantees.getId().toString(),
                guarantees.getRef(),
                guarantees.getBeneficiaryInstitution(),
                guarantees.getBeneficiaryInstitutionEmail(),
                OffsetDateTime.now().toLocalDateTime(),
                dto.getReason(),
                List.of(
                        new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName()),
                        new MailAddress(guarantees.getInstitution().getEmail(), guarantees.getInstitution().getName())
                ),
                null
        );

        advancedEmailService.sendGuaranteeExecutionRequest(data);

    }

    /**
     * Files an edit or cancel request in the logged-in user's name and notifies the other parties.
     * The type is matched exactly against "Request edit" and "Request cancel"; any other type is
     * still saved, but with no extra fields and no mail. A cancel also creates an OTP link for the
     * beneficiary, and beneficiary_answer_cancel_request handles the answer.
     */
    @Transactional
    public void requestGuaranteeAction(RequestGuaranteeActionDTO dto) {
        // Fetch guarantee
        UserGuarantees guarantees = userGuaranteesRepository.findById(dto.getGuaranteeId()).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        GuaranteeRequestAction guaranteeRequestAction = new GuaranteeRequestAction();
        User user = userUtils.getLoggedUser();
        guaranteeRequestAction.setGuarantee(guarantees);
        guaranteeRequestAction.setRequestType(dto.getRequestType());
        guaranteeRequestAction.setRequestedByEmail(user.getEmail());
        guaranteeRequestAction.setRequestedByName(user.getFullName());


        // For edits only changes that carry a value are recorded: a positive amount, and a
        // non-blank description or duration. An amount of zero or below is ignored, so an edit
        // cannot set the price to zero.
        if (dto.getRequestType().contentEquals("Request edit")) {
            // Save edit request action
            if (dto.getAmount() != null && dto.getAmount().signum() > 0) {
                guaranteeRequestAction.setNewAmount(dto.getAmount());
            }
            if (StringUtils.hasText(dto.getDescription())) {
                guaranteeRequestAction.setNewDescription(dto.getDescription());
            }
            if (StringUtils.hasText(dto.getDuration())) {
                guaranteeRequestAction.setNewDuration(dto.getDuration());
            }
            // Handle documents if any
            if (!dto.getDocuments().isEmpty()) {
                // getDocuments() must not be null; each base64 file becomes a BaseDocuments entry
                // that answerRequestAction copies onto the guarantee when the edit is approved.
                List<BaseDocuments> documents = dto.getDocuments().stream().map(docDto -> {
                    BaseDocuments doc = new BaseDocuments();
                    doc.setName(docDto.getName());
                    doc.setFileType(docDto.getFileType());
                    doc.setFile(Base64.getDecoder().decode(docDto.getFile()));
                    return doc;
                }).toList();

                guaranteeRequestAction.setDocuments(documents);
            }

        }
        if (dto.getRequestType().contentEquals("Request cancel")) {
            // Save cancel request action
            guaranteeRequestAction.setReason(dto.getReason());
            // Notify beneficiary via email
            String url = baseUrl + "/cancel/" + guarantees.getId() + "/";
            OTPModel otp = OTPModel.create(url, 72, guarantees.getId());
            otpRepository.save(otp);
            // The approval mail holds the guarantee id and reference, the beneficiary, the
            // requester's name and email, the request time and the OTP link; the null and empty
            // values fill the slots this call does not use.
            GuaranteeBeneficiaryApprovalMail data = new GuaranteeBeneficiaryApprovalMail(
                    dto.getGuaranteeId().toString(),
                    guarantees.getRef(),
                    guarantees.getBeneficiaryInstitution(),
                    guarantees.getBeneficiaryInstitutionEmail(),
                    guaranteeRequestAction.getRequestedByName(),
                    guaranteeRequestAction.getRequestedByEmail(),
                    OffsetDateTime.now().toLocalDateTime(),
                    null,
                    List.of(
                            new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution())
                    ),
                    otp.getFinalUrl(),
                    "",
                    null
            );

            advancedEmailService.sendBeneficiaryApprovalRequest(data);
        }
        // Save request action
        guaranteeRequestActionRepository.save(guaranteeRequestAction);
        // Notify via email
        if (dto.getRequestType().contentEquals("Request edit")) {
            // The change table pairs current and requested values, and an unchanged field's "to"
            // side falls back to the current value. With a price of 1000 and no new amount, the
            // entry reads from 1000 to 1000. Map.of rejects null values, so a guarantee without
            // price or duration makes this call throw, which rolls back the saved action.
            GuaranteeEditRequestMail data = new GuaranteeEditRequestMail(
                    dto.getGuaranteeId().toString(),
                    guarantees.getRef(),
                    guaranteeRequestAction.getRequestedByName(),
                    guaranteeRequestAction.getRequestedByEmail(),
                    OffsetDateTime.now(),
                    Map.of("Valor da Garantia",
                            Map.of("from", guarantees.getGuaranteePrice(), "to", Objects.requireNonNullElse(guaranteeRequestAction.getNewAmount(), guarantees.getGuaranteePrice())),
                            "Duração (meses)",
                            Map.of("from", guarantees.getGuaranteeDurationMonth(), "to", Objects.requireNonNullElse(guaranteeRequestAction.getNewDuration(), guarantees.getGuaranteeDurationMonth()))
                    ),
                    List.of(
                            new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                            new MailAddress(guarantees.getInstitution().getEmail(), guarantees.getInstitution().getName())
                    ),
                    null
            );
            advancedEmailService.sendGuaranteeEditRequest(data);
        }
        if (dto.getRequestType().contentEquals("Request cancel")) {
            // The cancel notice goes to the beneficiary and the insurer with the stored reason, so
            // the beneficiary gets both this notice and the approval link above.
            GuaranteeCancelRequestMail data = new GuaranteeCancelRequestMail(
                    dto.getGuaranteeId().toString(),
                    guarantees.getRef(),
                    guaranteeRequestAction.getRequestedByName(),
                    guaranteeRequestAction.getRequestedByEmail(),
                    OffsetDateTime.now().toLocalDateTime(),
                    guaranteeRequestAction.getReason(),
                    List.of(
                            new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                            new MailAddress(guarantees.getInstitution().getEmail(), guarantees.getInstitution().getName())
                    ), null
            );

            advancedEmailService.sendGuaranteeCancelRequest(data);
        }

    }

    /**
     * Pending actions of any type for a guarantee; the guarantee is loaded first, so an unknown id
     * throws instead of giving an empty list.
     */
    public List<GuaranteeRequestAction> getRequestActionByGuarantee(Long id) {
        // Fetch guarantee
        UserGuarantees guarantees = userGuaranteesRepository.findById(id).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        return guaranteeRequestActionRepository.findByGuaranteeIdAndStatus(guarantees.getId(), "PENDING");
    }

    /**
     * Returns the action as an Optional and leaves the absent case to the caller.
     */
    public Optional<GuaranteeRequestAction> getRequestAction(Long id) {
        return guaranteeRequestActionRepository.findById(id);
    }

    /**
     * The pending cancel request of a guarantee as a single result; an unknown guarantee id
     * throws.
     */
    public GuaranteeRequestAction getRequestActionByGuaranteeId(Long id) {
        // Fetch guarantee
        UserGuarantees guarantees = userGuaranteesRepository.findById(id).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        return guaranteeRequestActionRepository.findByGuarantee_IdAndRequestTypeAndStatus(guarantees.getId(), "Request cancel", "PENDING");
    }

    /**
     * Settles an action for the insurer. Only the exact, case-sensitive statuses "REJECTED" and
     * "APPROVED" are acted on; any other status, or an unknown action id, returns false and saves
     * nothing. The action type picks the follow-up: edit, cancel and execute each send their own
     * decision mail, and approval also changes the guarantee.
     */
    public boolean answerRequestAction(AnswerRequestActionDTO dto) {
        Optional<GuaranteeRequestAction> guaranteeRequestActionIns = guaranteeRequestActionRepository.findById(dto.getRequestActionId());
        if (guaranteeRequestActionIns.isEmpty()) return false;
        GuaranteeRequestAction guaranteeRequestAction = guaranteeRequestActionIns.get();
        // Fetch guarantee
        UserGuarantees guarantees = userGuaranteesRepository.findById(guaranteeRequestAction.getGuarantee().getId()).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        // A rejection saves the action's new status at once, before any mail is built, and does
        // not save the guarantee row.
        if (dto.getStatus().contentEquals("REJECTED")) {
            // Handle rejection logic
            guaranteeRequestAction.setStatus(dto.getStatus());
            guaranteeRequestActionRepository.save(guaranteeRequestAction);
            // Notify parties of rejection
            if (guaranteeRequestAction.getRequestType().contentEquals("Request edit")) {
                GuaranteeEditDecisionMail data = new GuaranteeEditDecisionMail(
                        guarantees.getId().toString(),
                        guarantees.getRef(),
                        false,
                        guarantees.getInstitution().getName(),
                        OffsetDateTime.now().toLocalDateTime(),
                        "",
                        List.of(
                                new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                                new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                        ),
                        null
                );

                advancedEmailService.sendGuaranteeEditDecision(data);


            }
            if (guaranteeRequestAction.getRequestType().contentEquals("Request cancel")) {
                // Handle cancel rejection logic
                GuaranteeCancelDecisionMail data = new GuaranteeCancelDecisionMail(
                        guarantees.getId().toString(),
                        guarantees.getRef(),
                        false,
                        guarantees.getInstitution().getName(),
                        OffsetDateTime.now().toLocalDateTime(),
                        guaranteeRequestAction.getReason(),
                        List.of(
                                new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                                new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                        ), null
                );

                advancedEmailService.sendGuaranteeCancelDecision(data);
            }

            // A rejected execution keeps its record unexecuted but stamps the insurer's email on
            // it; because the record stays, executeGuarantee(ExecuteGuaranteeDTO) will not create
            // a new one for this guarantee.
            if (guaranteeRequestAction.getRequestType().contentEquals("Request execute")) {
                // The lookup expects the unexecuted record created by
                // executeGuarantee(ExecuteGuaranteeDTO); without it the result is null and the
                // next line throws NullPointerException.
                ExecuteGuarantee executeGuarantee = executeGuaranteeRepository.findByGuaranteeIdAndIsExecuted(guarantees.getId(), false);
                executeGuarantee.setExecuted(false);
                executeGuarantee.setExecutedByEmail(guarantees.getInstitution().getEmail());
                executeGuaranteeRepository.save(executeGuarantee);

                // The reason comes from the stored action; executeGuarantee does not set a reason
                // on the execution actions it creates.
                GuaranteeExecutionRejectedMail data = new GuaranteeExecutionRejectedMail(
                        guarantees.getId().toString(),
                        guarantees.getRef(),
                        OffsetDateTime.now().toLocalDateTime(),
                        guarantees.getInstitution().getName(),
                        guaranteeRequestAction.getReason(),
                        List.of(
                                new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                                new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                        ), null
                );

                advancedEmailService.sendGuaranteeExecutionRejected(data);
            }

            return true;
        }

        // Approval sets the status only in memory; the action and the guarantee are saved together
        // after the type-specific work and mail below.
        if (dto.getStatus().contentEquals("APPROVED")) {
            guaranteeRequestAction.setStatus(dto.getStatus());
            // Handle approval logic
            if (guaranteeRequestAction.getRequestType().contentEquals("Request edit")) {
                // Each change is applied only when present, and the previous value is first copied
                // onto the action. With a price of 1000 and a new amount of 1500, oldAmount
                // becomes 1000 and the price becomes 1500. A new amount of 0 leaves the price at
                // 1000.
                if (guaranteeRequestAction.getNewAmount() != null && guaranteeRequestAction.getNewAmount().signum() > 0) {
                    guaranteeRequestAction.setOldAmount(guarantees.getGuaranteePrice());
                    guarantees.setGuaranteePrice(guaranteeRequestAction.getNewAmount());
                }

                if (StringUtils.hasText(guaranteeRequestAction.getNewDescription())) {
                    guaranteeRequestAction.setOldDescription(guarantees.getDescription());
                    guarantees.setDescription(guaranteeRequestAction.getNewDescription());
                }

                if (StringUtils.hasText(guaranteeRequestAction.getNewDuration())) {
                    guaranteeRequestAction.setOldDuration(guarantees.getGuaranteeDurationMonth());
                    guarantees.setGuaranteeDurationMonth(guaranteeRequestAction.getNewDuration());
                }
                // Handle documents if any
                if (!guaranteeRequestAction.getDocuments().isEmpty()) {
                    // Request attachments are copied from BaseDocuments into guarantee Documents;
                    // their bytes were decoded when the request was filed, so no base64 step is
                    // needed here.
                    List<Documents> documents = guaranteeRequestAction.getDocuments().stream().map(docDto -> {
                        Documents doc = new Documents();
                        doc.setName(docDto.getName());
                        doc.setFileType(docDto.getFileType());
                        doc.setFile(docDto.getFile());
                        doc.setGuarantees(guarantees);
                        return doc;
                    }).toList();

                    // The guarantee's document collection must be non-null and modifiable, because
                    // the copies are appended to it in place.
                    guarantees.getDocuments().addAll(documents);
                }
                GuaranteeEditDecisionMail data = new GuaranteeEditDecisionMail(
                        guarantees.getId().toString(),
                        guarantees.getRef(),
                        true,
                        guarantees.getInstitution().getName(),
                        OffsetDateTime.now().toLocalDateTime(),
                        "",
                        List.of(
                                new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                                new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                        ),
                        null
                );
                advancedEmailService.sendGuaranteeEditDecision(data);
            }
            if (guaranteeRequestAction.getRequestType().contentEquals("Request cancel")) {
                // Cancel approval sets CANCELED; the guarantee row is written by the save that
                // follows the mail.
                guarantees.setStatus("CANCELED");
                GuaranteeCancelDecisionMail data = new GuaranteeCancelDecisionMail(
                        guarantees.getId().toString(),
                        guarantees.getRef(),
                        true,
                        guarantees.getInstitution().getName(),
                        OffsetDateTime.now().toLocalDateTime(),
                        "",
                        List.of(
                                new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                                new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                        ), null
                );
                advancedEmailService.sendGuaranteeCancelDecision(data);
            }

            if (guaranteeRequestAction.getRequestType().contentEquals("Request execute")) {
                // Execution approval sets EXECUTED, flips the unexecuted record to executed and
                // records the insurer's email as the executor.
                guarantees.setStatus("EXECUTED");
                ExecuteGuarantee executeGuarantee = executeGuaranteeRepository.findByGuaranteeIdAndIsExecuted(guarantees.getId(), false);
                executeGuarantee.setExecuted(true);
                executeGuarantee.setExecutedByEmail(guarantees.getInstitution().getEmail());
                executeGuaranteeRepository.save(executeGuarantee);

                GuaranteeExecutionApprovedMail data = new GuaranteeExecutionApprovedMail(
                        guarantees.getId().toString(),
                        guarantees.getRef(),
                        OffsetDateTime.now().toLocalDateTime(),
                        List.of(
                                new MailAddress(guarantees.getBeneficiaryInstitutionEmail(), guarantees.getBeneficiaryInstitution()),
                                new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                        ), null
                );
                advancedEmailService.sendGuaranteeExecutionApproved(data);
            }
            // Save the guarantee
            userGuaranteesRepository.save(guarantees);
            // Both saves follow the mails, so an exception from a send skips them.
            guaranteeRequestActionRepository.save(guaranteeRequestAction);
            return true;


        }

        return false;
    }

    /**
     * Beneficiary's answer to a cancel request, using the same exact statuses as
     * answerRequestAction. The decision mail names the beneficiary as decider, carries the reason
     * sent with the answer, and goes to the insurer and the applicant company. Rejection saves
     * only the action; approval sets the guarantee CANCELED and saves both after mailing. An
     * unknown action id or any other status returns false.
     */
    public boolean beneficiary_answer_cancel_request(AnswerRequestActionDTO dto) {
        System.out.println("SHOW ID " + dto);
        Optional<GuaranteeRequestAction> guaranteeRequestActionIns = guaranteeRequestActionRepository.findById(dto.getRequestActionId());
        if (guaranteeRequestActionIns.isEmpty()) return false;
        GuaranteeRequestAction guaranteeRequestAction = guaranteeRequestActionIns.get();
        System.out.println("SHOW ID founded " + guaranteeRequestAction.getGuarantee().getId());
        // Fetch guarantee
        UserGuarantees guarantees = userGuaranteesRepository.findById(guaranteeRequestAction.getGuarantee().getId()).orElseThrow(() -> new RuntimeException("Garantia não encontrada"));
        if (dto.getStatus().contentEquals("REJECTED")) {
            guaranteeRequestAction.setStatus(dto.getStatus());
            // Notify insurer and applicant of rejection
            GuaranteeCancelDecisionMail data = new GuaranteeCancelDecisionMail(
                    guarantees.getId().toString(),
                    guarantees.getRef(),
                    false,
                    guarantees.getBeneficiaryInstitution(),
                    OffsetDateTime.now().toLocalDateTime(), dto.getReason(),
                    List.of(
                            new MailAddress(guarantees.getInstitution().getEmail(), guarantees.getInstitution().getName()),
                            new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                    ), null
            );

            // The mail is sent before the action is saved, so a failed send leaves the stored
            // action unchanged.
            advancedEmailService.sendGuaranteeCancelDecision(data);

            guaranteeRequestActionRepository.save(guaranteeRequestAction);
            return true;
        }
        if (dto.getStatus().contentEquals("APPROVED")) {
            guaranteeRequestAction.setStatus(dto.getStatus());
            guarantees.setStatus("CANCELED");
            GuaranteeCancelDecisionMail data = new GuaranteeCancelDecisionMail(
                    guarantees.getId().toString(),
                    guarantees.getRef(),
                    true,
                    guarantees.getBeneficiaryInstitution(),
                    OffsetDateTime.now().toLocalDateTime(), dto.getReason(),
                    List.of(
                            new MailAddress(guarantees.getInstitution().getEmail(), guarantees.getInstitution().getName()),
                            new MailAddress(guarantees.getApplicantsCompany().getEmail(), guarantees.getApplicantsCompany().getCompanyName())
                    ), null
            );

            advancedEmailService.sendGuaranteeCancelDecision(data);
            // Save the guarantee
            userGuaranteesRepository.save(guarantees);
            // The guarantee is saved before the action, and both only after the approval mail has
            // been sent.
            guaranteeRequestActionRepository.save(guaranteeRequestAction);
            return true;
        }
        return false;
    }
}

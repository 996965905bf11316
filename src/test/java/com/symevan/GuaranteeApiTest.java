/*
 * Walks a guarantee through its whole life over the HTTP API. Before each test, the setup
 * registers an applicant and an insurer, creates the applicant's company and the insurer's
 * institution, and sends one PENDING guarantee request between them. The tests then cover
 * contractual documents, missing documents, payment, issuing, rejection, and edit, cancel and
 * execution requests. They check results through JSON paths, the text and QR code of the returned
 * PDFs, and the mails caught by GreenMail. Private helpers repeat the steps several tests share,
 * and the fields carry the tokens, emails and ids from the setup into each test.
 */
package com.symevan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mockStatic;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.symevan.services.PdfGenericServices;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuaranteeApiTest extends ApiTestSupport {

    /**
     * One real PDF is used for every uploaded file, so any download can be compared byte for byte
     * with it.
     */
    private byte[] pdf;
    /**
     * Bearer token of the user who owns the applicant company and sends the request.
     */
    private String applicant;
    /**
     * Bearer token of the user who owns the insurer institution.
     */
    private String insurer;
    /**
     * The company's own address, where mails to the applicant side are delivered.
     */
    private String companyEmail;
    /**
     * Address of the insurer user; it is also given as the institution's email.
     */
    private String insurerEmail;
    /**
     * Address of the beneficiary named in the request; issuing, cancel and execution mails go
     * there.
     */
    private String beneficiary;
    /**
     * Filled by the setup and read by the tests and helpers, so they need the setup to have run
     * first.
     */
    private long companyId;
    private long guaranteeId;

    @BeforeEach
    void requestAGuarantee() throws Exception {
        // Built by the application's own HTML-to-PDF service, so the stamping and text extraction
        // later work on a valid document.
        pdf = PdfGenericServices.generatePdfFromHtml("<p>Proposta t&eacute;cnica</p>");
        applicant = registerAndLogin(unique("ap"), unique("ap") + "@empresa.mz", "Ana Conceição");
        insurerEmail = unique("seg") + "@seguros.mz";
        insurer = registerAndLogin(unique("seg"), insurerEmail, "Gestor");
        companyEmail = unique("geral") + "@construcoes.mz";
        beneficiary = unique("compras") + "@municipio.mz";

        // The company is created with an empty document list; only the request carries a document.
        postJson("/api/company/create", applicant, Map.of("companyName", "Construções Lda", "email", companyEmail,
                "address", "Av. 24 de Julho", "registrationNumber", "RC-1", "businessSector", "Construção", "nuit", "400111222",
                "phone", "841112223", "documents", List.of())).andExpect(status().isCreated());
        // Index 0 is the company just created, since the applicant is a new user.
        companyId = json(getAs("/api/company/my_companies", applicant)).get(0).get("id").asLong();
        postJson("/api/company/create_institution", insurer, Map.of("name", "Seguros Conceição", "email", insurerEmail,
                "address", "Av. Julius Nyerere", "city", "Maputo")).andExpect(status().isCreated());
        long institutionId = json(getAs("/api/company/my_institution", insurer)).get("id").asLong();

        // Map.ofEntries is needed because the body has more than the ten pairs Map.of accepts. The
        // price goes as the string "150000.50" and is read back later as the number 150000.50.
        postJson("/api/guarantees/send_request", applicant, Map.ofEntries(Map.entry("guaranteeDurationMonth", "12"),
                Map.entry("guaranteePrice", "150000.50"), Map.entry("applicantsCompanyId", companyId),
                Map.entry("description", "Garantia provisória"), Map.entry("projectName", "Concurso 12/2026"),
                Map.entry("guaranteeType", "Garantia Provisória"), Map.entry("institutionId", institutionId),
                Map.entry("beneficiaryInstitution", "Município de Maputo"), Map.entry("beneficiaryInstitutionEmail", beneficiary),
                Map.entry("guaranteeStartDate", "2026-12-15"),
                Map.entry("documents", List.of(doc("Proposta técnica")))))
                .andExpect(status().isOk());
        // The applicant has only this one request, so index 0 is its id.
        guaranteeId = json(getAs("/api/guarantees/by_user", applicant)).get(0).get("id").asLong();
    }

    @Test
    void aRequestIsStoredWithItsDocumentsAndListedForEachParty() throws Exception {
        // The request named this institution, so it appears in the insurer's list as well as the
        // applicant's.
        getAs("/api/guarantees/by_institution", insurer).andExpect(jsonPath("$[0].id").value(guaranteeId));
        getAs("/api/guarantees/by_company/" + companyId, applicant).andExpect(jsonPath("$[0].id").value(guaranteeId));
        JsonNode guarantee = json(getAs("/api/guarantees/by_id/" + guaranteeId, insurer)
                .andExpect(jsonPath("$.status").value("PENDING"))
                .andExpect(jsonPath("$.guaranteePrice").value(150000.50))
                .andExpect(jsonPath("$.documents[0].name").value("Proposta técnica")));

        // The stored document must come back as exactly the bytes uploaded in the setup, served as
        // application/pdf.
        getAs("/api/guarantees/guarantee_doc/" + guarantee.at("/documents/0/id").asLong() + "/download", insurer)
                .andExpect(content().contentType("application/pdf"))
                .andExpect(content().bytes(pdf));
    }

    @Test
    void theInsurerSendsGeneratedContractualDocumentsAndAsksForMissingOnes() throws Exception {
        // Sending contractual documents moves the request from PENDING to INPROGRESS.
        JsonNode contractual = sendContractualDocuments();

        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("INPROGRESS"));
        assertThat(contractual.at("/contractFiles/0/name").asText()).isEqualTo("Carta Conforto");
        // The first generated file is a comfort letter. Its text contains the institution name,
        // the project name and the price 150000.50 written out in words.
        String letter = pdfText(download("/api/guarantees/guarantee_base_doc/" + contractual.at("/contractFiles/0/id").asLong()));
        assertThat(letter).contains("CARTA CONFORTO", "Seguros Conceição", "Concurso 12/2026",
                "cento e cinquenta mil meticais e cinquenta centavos");
        // The second generated file is the contract, and it carries the insurer user's full name.
        assertThat(pdfText(download("/api/guarantees/guarantee_base_doc/" + contractual.at("/contractFiles/1/id").asLong())))
                .contains("Contrato de Garantia", "Gestor");
        // The document requested by the insurer becomes a missing document that has not been
        // uploaded yet.
        getAs("/api/guarantees/list_missing_docs/" + guaranteeId, applicant)
                .andExpect(jsonPath("$[0].name").value("Certidão de quitação"))
                .andExpect(jsonPath("$[0].uploaded").value(false));
    }

    @Test
    void aFailedContractualDocumentLeavesNoRequestedDocumentBehind() throws Exception {
        // The static mock lives only inside this try block and only on the current thread. MockMvc
        // handles the request on that same thread, so the controller sees the failing generator.
        try (var pdfs = mockStatic(PdfGenericServices.class)) {
            pdfs.when(() -> PdfGenericServices.generatePdfFromHtml(anyString())).thenThrow(new IOException("falha"));
            postJson("/api/guarantees/send_contractual_documents", insurer, Map.of("request_type", "Garantia", "guarantee_fee", 3500,
                    "guarantee_id", guaranteeId, "files", List.of(),
                    "requested_documents", List.of(Map.of("name", "Certidão de quitação", "description", "Emitida pela AT"))))
                    .andExpect(status().isBadRequest());
        }
        // After the failure, no requested document remains and the status is still PENDING, so the
        // whole step was undone.
        getAs("/api/guarantees/list_missing_docs/" + guaranteeId, applicant).andExpect(jsonPath("$.length()").value(0));
        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("PENDING"));
    }

    @Test
    void missingDocumentsAreAddedRequestedAndUploaded() throws Exception {
        sendContractualDocuments();
        // A document sent without missing_doc_id is just added. The list below still shows only
        // the certificate, so the added document is not treated as missing.
        postJson("/api/guarantees/missing_docs", applicant, Map.of("guarantee_id", guaranteeId,
                "document_name", "Declaração extra", "file_type", "application/pdf", "file", b64(pdf))).andExpect(status().isOk());
        // The only missing document at this point is the one requested with the contractual
        // documents.
        long certidao = json(getAs("/api/guarantees/list_missing_docs/" + guaranteeId, applicant)).get(0).get("id").asLong();
        // With is_update false, the insurer requests one more document, so two are now missing.
        postJson("/api/guarantees/missing_docs", insurer, Map.of("guarantee_id", guaranteeId, "missing_doc_id", certidao,
                "is_update", false, "documents", List.of(Map.of("name", "Procuração", "description", "Do representante"))))
                .andExpect(status().isOk());
        getAs("/api/guarantees/list_missing_docs/" + guaranteeId, applicant).andExpect(jsonPath("$.length()").value(2));

        // The list is fetched once and then iterated; each upload with is_update true fills one
        // missing entry.
        for (JsonNode missing : json(getAs("/api/guarantees/list_missing_docs/" + guaranteeId, applicant))) {
            postJson("/api/guarantees/missing_docs", applicant, Map.of("guarantee_id", guaranteeId, "missing_doc_id", missing.get("id").asLong(),
                    "is_update", true, "document_name", missing.get("name").asText(), "file_type", "application/pdf", "file", b64(pdf)))
                    .andExpect(status().isOk());
        }

        // Once both are uploaded, nothing is missing and the request counts as having its contract
        // submitted.
        getAs("/api/guarantees/list_missing_docs/" + guaranteeId, applicant).andExpect(jsonPath("$.length()").value(0));
        JsonNode guarantee = json(getAs("/api/guarantees/by_id/" + guaranteeId, insurer)
                .andExpect(jsonPath("$.contractSubmitted").value(true))
                .andExpect(jsonPath("$.documents[*].name", hasItem("Procuração"))));
        // Index 3 exists because the setup document, the added one and the two uploads make four.
        // Every file was the same PDF, so whichever one sits there must match it.
        assertThat(download("/api/guarantees/guarantee_doc/" + guarantee.at("/documents/3/id").asLong())).isEqualTo(pdf);
        // An unknown missing_doc_id is refused with 400.
        postJson("/api/guarantees/missing_docs", applicant, Map.of("guarantee_id", guaranteeId, "missing_doc_id", 999999,
                "is_update", true, "document_name", "x", "file_type", "application/pdf", "file", b64(pdf))).andExpect(status().isBadRequest());
    }

    @Test
    void theSignedContractIsSubmittedThenRejectedOrApproved() throws Exception {
        // The id of the contractual record the insurer created, which the applicant must name when
        // answering.
        long contractualId = sendContractualDocuments().get("id").asLong();
        // The signed contract is appended after the two generated files, at index 2.
        postJson("/api/guarantees/send_contractual_documents/client", applicant, Map.of("guarantee_id", guaranteeId,
                "contractual_doc_id", contractualId, "files", List.of(doc("Contrato assinado")))).andExpect(status().isOk());
        getAs("/api/guarantees/find_contractual_docs/" + guaranteeId, insurer)
                .andExpect(jsonPath("$.contractualDocSubmitted").value(true))
                .andExpect(jsonPath("$.contractFiles[2].name").value("Contrato assinado"));

        // A rejection stores its justification. The later approval clears the rejected flag and
        // sets the approved one.
        postJson("/api/guarantees/contractual_doc/validate", insurer, Map.of("guaranteeId", guaranteeId, "status", "Rejected",
                "description", "Falta reconhecimento")).andExpect(status().isOk());
        getAs("/api/guarantees/find_contractual_docs/" + guaranteeId, insurer)
                .andExpect(jsonPath("$.contractualDocRejected").value(true))
                .andExpect(jsonPath("$.rejectionJustification").value("Falta reconhecimento"));
        postJson("/api/guarantees/contractual_doc/validate", insurer, Map.of("guaranteeId", guaranteeId, "status", "Approved"))
                .andExpect(status().isOk());
        getAs("/api/guarantees/find_contractual_docs/" + guaranteeId, insurer)
                .andExpect(jsonPath("$.contractualDocRejected").value(false))
                .andExpect(jsonPath("$.contractualDocApproved").value(true));
    }

    @Test
    void aPaymentIsRecordedWithItsProof() throws Exception {
        // PROOF payments carry the proof file as base64, with its name and type.
        postJson("/api/guarantees/payment/send", applicant, Map.of("guaranteeId", guaranteeId, "paymentMethod", "PROOF",
                "amount", 3500, "proofFileName", "Comprovativo", "proofFile", b64(pdf), "proofFileType", "application/pdf"))
                .andExpect(status().isOk());
        JsonNode payment = json(getAs("/api/guarantees/payment/get/" + guaranteeId, insurer)
                .andExpect(jsonPath("$.paymentMethod").value("PROOF"))
                .andExpect(jsonPath("$.amount").value(3500)));
        // The proof is stored as a base document and downloads unchanged.
        assertThat(download("/api/guarantees/guarantee_base_doc/" + payment.at("/proofTransferFiles/0/id").asLong())).isEqualTo(pdf);
    }

    @Test
    void issuingStampsTheFileWithReferenceAndQrAndMailsTheBeneficiary() throws Exception {
        issue();

        // insurerRef is the value sent at issue. The ref read on the next line is produced by the
        // server.
        JsonNode guarantee = json(getAs("/api/guarantees/by_id/" + guaranteeId, insurer)
                .andExpect(jsonPath("$.status").value("APPROVED"))
                .andExpect(jsonPath("$.insurerRef").value("SC-001")));
        String ref = guarantee.get("ref").asText();
        byte[] stamped = download("/api/guarantees/guarantee_doc/" + guarantee.at("/guaranteeFile/id").asLong());
        // The stamped file keeps the original text and gains a line with the reference.
        assertThat(pdfText(stamped)).contains("Proposta técnica", "Referência: " + ref);
        try (PDDocument document = Loader.loadPDF(stamped)) {
            // Page 0 is rendered at 150 DPI and scanned for a barcode. The decoded QR text must
            // end with a slash and the reference.
            var image = new PDFRenderer(document).renderImageWithDPI(0, 150);
            var qr = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))));
            assertThat(qr.getText()).endsWith("/" + ref);
        }

        // Exactly one mail reaches the beneficiary, and its second part is the PDF attachment
        // named garantia.pdf.
        assertThat(subjectsTo(beneficiary, 1)).containsExactly("Garantia emitida: Garantia Provisória");
        MimeMultipart parts = (MimeMultipart) mailsTo(beneficiary).get(0).getContent();
        assertThat(parts.getBodyPart(1).getFileName()).isEqualTo("garantia.pdf");
        // The verification endpoint is called without a token and finds the guarantee by its
        // reference.
        getAs("/api/user/guarantee/verify/" + ref, null).andExpect(jsonPath("$.id").value(guaranteeId));
    }

    @Test
    void rejectingTheIssueMailsTheApplicantCompany() throws Exception {
        // A status other than REJECTION is refused with 400 and leaves the request open for the
        // real rejection.
        postJson("/api/guarantees/reject_guarantee", insurer, Map.of("guaranteeId", guaranteeId, "status", "OUTRO"))
                .andExpect(status().isBadRequest());
        postJson("/api/guarantees/reject_guarantee", insurer, Map.of("guaranteeId", guaranteeId, "status", "REJECTION",
                "reason", "Capacidade insuficiente")).andExpect(status().isOk());

        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("REJECTED"));
        // The applicant company receives one mail, and its body repeats the reason given.
        assertThat(subjectsTo(companyEmail, 1)).singleElement().asString().startsWith("Emissão de Garantia Rejeitada");
        assertThat(body(mailsTo(companyEmail).get(0))).contains("Capacidade insuficiente");
    }

    @Test
    void editAndCancelRequestsNotifyBeneficiaryAndInsurer() throws Exception {
        issue();
        requestEdit();
        postJson("/api/guarantees/request/action", applicant, Map.of("guaranteeId", guaranteeId, "requestType", "Request cancel",
                "reason", "Concurso anulado", "documents", List.of())).andExpect(status().isOk());

        // Request actions are listed in the order they were made: the edit first, then the cancel.
        getAs("/api/guarantees/request_action/get/" + guaranteeId, applicant)
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].newAmount").value(200000))
                .andExpect(jsonPath("$[0].documents[0].name").value("Adenda"))
                .andExpect(jsonPath("$[1].reason").value("Concurso anulado"));
        long cancelId = json(getAs("/api/guarantees/request_action/get/" + guaranteeId, applicant)).get(1).get("id").asLong();
        getAs("/api/guarantees/request_action/get_by_id/" + cancelId, insurer).andExpect(jsonPath("$.requestType").value("Request cancel"));

        // Four mails reach the beneficiary: the issuing mail plus the edit, the cancel and the
        // action-required mails.
        assertThat(subjectsTo(beneficiary, 4)).hasSize(4).anyMatch(s -> s.startsWith("Pedido de edição"))
                .anyMatch(s -> s.startsWith("Pedido de cancelamento")).anyMatch(s -> s.startsWith("Ação necessária"));
        assertThat(subjectsTo(insurerEmail, 3)).hasSize(3);
        MimeMessage approval = mailsTo(beneficiary).stream()
                .filter(m -> subject(m).startsWith("Ação necessária")).findFirst().orElseThrow();
        // The action-required mail links to the cancel page with the guarantee id followed by a
        // further path segment.
        assertThat(body(approval)).contains("http://front.test/cancel/" + guaranteeId + "/");
    }

    @Test
    void approvingAnEditAppliesItsValuesAndDocuments() throws Exception {
        issue();
        long editId = requestEdit();
        // Approving the edit copies its amount, description, duration and documents onto the
        // guarantee.
        postJson("/api/guarantees/request_action/answer", insurer, Map.of("requestActionId", editId, "status", "APPROVED"))
                .andExpect(status().isOk());

        JsonNode guarantee = json(getAs("/api/guarantees/by_id/" + guaranteeId, applicant)
                .andExpect(jsonPath("$.guaranteePrice").value(200000))
                .andExpect(jsonPath("$.description").value("Valor revisto"))
                .andExpect(jsonPath("$.guaranteeDurationMonth").value("18"))
                .andExpect(jsonPath("$.documents[*].name", hasItem("Adenda"))));
        for (JsonNode document : guarantee.get("documents")) {
            if (document.get("name").asText().equals("Adenda")) {
                assertThat(download("/api/guarantees/guarantee_doc/" + document.get("id").asLong())).isEqualTo(pdf);
            }
        }
        getAs("/api/guarantees/request_action/get_by_id/" + editId, insurer)
                .andExpect(jsonPath("$.status").value("APPROVED"))
                .andExpect(jsonPath("$.oldAmount").value(150000.50));
        // The company receives exactly one mail, marked as approved.
        assertThat(subjectsTo(companyEmail, 1)).singleElement().asString().contains("(APROVADO)");
    }

    @Test
    void anEditThatKeepsTheAmountChangesOnlyTheDuration() throws Exception {
        issue();
        // An amount of 0 keeps the current price; only the duration changes, to 24.
        postJson("/api/guarantees/request/action", applicant, Map.of("guaranteeId", guaranteeId, "requestType", "Request edit",
                "amount", 0, "duration", "24", "documents", List.of())).andExpect(status().isOk());
        // Two beneficiary mails are awaited: the issuing one and the edit request.
        assertThat(subjectsTo(beneficiary, 2)).anyMatch(s -> s.startsWith("Pedido de edição"));
        long editId = json(getAs("/api/guarantees/request_action/get/" + guaranteeId, applicant)).get(0).get("id").asLong();
        postJson("/api/guarantees/request_action/answer", insurer, Map.of("requestActionId", editId, "status", "APPROVED"))
                .andExpect(status().isOk());

        getAs("/api/guarantees/by_id/" + guaranteeId, applicant)
                .andExpect(jsonPath("$.guaranteePrice").value(150000.50))
                .andExpect(jsonPath("$.guaranteeDurationMonth").value("24"));
    }

    @Test
    void theInsurerAnswersEditCancelAndExecutionRequests() throws Exception {
        issue();
        long editId = requestEdit();
        // A rejected edit leaves the price at its old value.
        postJson("/api/guarantees/request_action/answer", insurer, Map.of("requestActionId", editId, "status", "REJECTED"))
                .andExpect(status().isOk());
        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.guaranteePrice").value(150000.50));
        // An unknown request id is refused with 400.
        postJson("/api/guarantees/request_action/answer", insurer, Map.of("requestActionId", 999999, "status", "APPROVED"))
                .andExpect(status().isBadRequest());

        // The execution request comes through the anonymous user endpoint, without a token. The
        // next line assumes it is the first entry in the list.
        postJson("/api/user/execute_guarantee/execute/", null, Map.of("guaranteeId", guaranteeId, "status", "ACCEPT", "reason", "Incumprimento"))
                .andExpect(status().isOk());
        long executeId = json(getAs("/api/guarantees/request_action/get/" + guaranteeId, insurer)).get(0).get("id").asLong();
        postJson("/api/guarantees/request_action/answer", insurer, Map.of("requestActionId", executeId, "status", "APPROVED"))
                .andExpect(status().isOk());
        // An approved execution sets the status to EXECUTED, and a cancel request is still
        // accepted afterwards.
        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("EXECUTED"));

        postJson("/api/guarantees/request/action", applicant, Map.of("guaranteeId", guaranteeId, "requestType", "Request cancel",
                "reason", "Obra desistida", "documents", List.of())).andExpect(status().isOk());
        long cancelId = json(getAs("/api/guarantees/request_action/get/" + guaranteeId, insurer)).get(0).get("id").asLong();
        postJson("/api/guarantees/request_action/answer", insurer, Map.of("requestActionId", cancelId, "status", "APPROVED"))
                .andExpect(status().isOk());
        // Approving the cancel moves the guarantee from EXECUTED to CANCELED.
        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("CANCELED"));

        // The company mails name each answer: the edit refused, the execution approved and the
        // cancel approved.
        assertThat(subjectsTo(companyEmail, 4)).anyMatch(s -> s.contains("edição (RECUSADO)"))
                .anyMatch(s -> s.startsWith("Execução aprovada")).anyMatch(s -> s.contains("cancelamento (APROVADO)"));
    }

    @Test
    void theBeneficiaryRejectsOrApprovesACancellation() throws Exception {
        issue();
        // The beneficiary rejects through the anonymous endpoint, and the guarantee stays
        // APPROVED.
        long first = requestCancelAsBeneficiarySees();
        postJson("/api/user/cancel_guarantee/cancel/beneficiary/", null, Map.of("requestActionId", first, "status", "REJECTED",
                "reason", "Obra continua")).andExpect(status().isOk());
        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("APPROVED"));

        // A new cancel request gets a new id, so the rejected one is not reused.
        long second = requestCancelAsBeneficiarySees();
        assertThat(second).isNotEqualTo(first);
        postJson("/api/user/cancel_guarantee/cancel/beneficiary/", null, Map.of("requestActionId", second, "status", "APPROVED"))
                .andExpect(status().isOk());
        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("CANCELED"));
        // The insurer mails include both the refused and the approved cancellation.
        assertThat(subjectsTo(insurerEmail, 5)).anyMatch(s -> s.contains("(RECUSADO)")).anyMatch(s -> s.contains("(APROVADO)"));
    }

    @Test
    void theBeneficiaryAsksForExecutionThroughAOneTimeLink() throws Exception {
        issue();
        // This anonymous call mails the beneficiary a link that carries a one-time token.
        getAs("/api/user/execute_guarantee/" + guaranteeId, null).andExpect(status().isOk());
        assertThat(subjectsTo(beneficiary, 2)).contains("Pedido de execução de garantia");
        MimeMessage link = mailsTo(beneficiary).stream()
                .filter(m -> subject(m).equals("Pedido de execução de garantia")).findFirst().orElseThrow();
        // The token is taken from the mail body as a run of lowercase hex digits after "token=".
        Matcher token = Pattern.compile("token=([0-9a-f]+)").matcher(body(link));
        assertThat(token.find()).isTrue();

        getAs("/api/user/execute_guarantee/validate/" + token.group(1), null).andExpect(jsonPath("$.id").value(guaranteeId));
        // An unknown token gives 400 with this exact text.
        getAs("/api/user/execute_guarantee/validate/desconhecido", null)
                .andExpect(status().isBadRequest()).andExpect(content().string("OTP invalido"));

        postJson("/api/user/execute_guarantee/execute/", null, Map.of("guaranteeId", guaranteeId, "status", "ACCEPT", "reason", "Incumprimento"))
                .andExpect(status().isOk());
        // The execution request records the beneficiary's email as its requester.
        getAs("/api/guarantees/request_action/get/" + guaranteeId, insurer)
                .andExpect(jsonPath("$[0].requestType").value("Request execute"))
                .andExpect(jsonPath("$[0].requestedByEmail").value(beneficiary));
        assertThat(subjectsTo(insurerEmail, 2)).anyMatch(s -> s.startsWith("Pedido de execução da Garantia"));

        long executeId = json(getAs("/api/guarantees/request_action/get/" + guaranteeId, insurer)).get(0).get("id").asLong();
        postJson("/api/guarantees/request_action/answer", insurer, Map.of("requestActionId", executeId, "status", "REJECTED"))
                .andExpect(status().isOk());
        // Rejecting the execution returns the guarantee to APPROVED, and the company is told it
        // was refused.
        getAs("/api/guarantees/by_id/" + guaranteeId, applicant).andExpect(jsonPath("$.status").value("APPROVED"));
        assertThat(subjectsTo(companyEmail, 2)).anyMatch(s -> s.startsWith("Pedido de execução da Garantia"))
                .anyMatch(s -> s.endsWith("foi recusada"));
    }

    /**
     * The map has the same fields as DocumentDTO: name, fileType, and the PDF as base64 in file.
     */
    private Map<String, String> doc(String name) {
        return Map.of("name", name, "fileType", "application/pdf", "file", b64(pdf));
    }

    /**
     * Sends a fee of 3500 and one requested document, with no files of its own, and then returns
     * the contractual record with its generated files.
     */
    private JsonNode sendContractualDocuments() throws Exception {
        postJson("/api/guarantees/send_contractual_documents", insurer, Map.of("request_type", "Garantia", "guarantee_fee", 3500,
                "guarantee_id", guaranteeId, "files", List.of(),
                "requested_documents", List.of(Map.of("name", "Certidão de quitação", "description", "Emitida pela AT"))))
                .andExpect(status().isOk());
        return json(getAs("/api/guarantees/find_contractual_docs/" + guaranteeId, insurer));
    }

    /**
     * Issues the guarantee with the shared PDF and the insurer reference SC-001, which moves it to
     * APPROVED.
     */
    private void issue() throws Exception {
        postJson("/api/guarantees/approve_guarantee", insurer, Map.of("guarantee_id", guaranteeId, "document_name", "Garantia",
                "file_type", "application/pdf", "file", b64(pdf), "insurerReference", "SC-001")).andExpect(status().isOk());
    }

    /**
     * Returns the id at index 0. The callers make the edit the guarantee's first request action.
     */
    private long requestEdit() throws Exception {
        postJson("/api/guarantees/request/action", applicant, Map.of("guaranteeId", guaranteeId, "requestType", "Request edit",
                "amount", 200000, "description", "Valor revisto", "duration", "18", "documents", List.of(doc("Adenda"))))
                .andExpect(status().isOk());
        return json(getAs("/api/guarantees/request_action/get/" + guaranteeId, applicant)).get(0).get("id").asLong();
    }

    /**
     * Reads the pending cancel back through the anonymous details endpoint, as the beneficiary
     * would, and returns its id.
     */
    private long requestCancelAsBeneficiarySees() throws Exception {
        postJson("/api/guarantees/request/action", applicant, Map.of("guaranteeId", guaranteeId, "requestType", "Request cancel",
                "reason", "Concurso anulado", "documents", List.of())).andExpect(status().isOk());
        return json(getAs("/api/user/cancel_guarantee/details/" + guaranteeId, null)
                .andExpect(jsonPath("$.reason").value("Concurso anulado"))).get("id").asLong();
    }

    /**
     * Adds "/download" unless the URL already ends with it, and always downloads as the insurer.
     */
    private byte[] download(String url) throws Exception {
        return getAs(url + (url.endsWith("/download") ? "" : "/download"), insurer).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();
    }

    /**
     * Sorting by position and collapsing every whitespace run into one space lets phrases broken
     * across lines still match with contains.
     */
    private static String pdfText(byte[] bytes) throws Exception {
        try (PDDocument document = Loader.loadPDF(bytes)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setSortByPosition(true);
            return stripper.getText(document).replaceAll("\\s+", " ");
        }
    }

    /**
     * Rethrows the checked exception unchecked so the helper can be used inside stream lambdas.
     */
    private static String subject(MimeMessage message) {
        try {
            return message.getSubject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the first body part, or the first part of a nested multipart. A single-part message is
     * converted whole.
     */
    private static String body(MimeMessage message) throws Exception {
        Object content = message.getContent();
        if (content instanceof MimeMultipart multipart) {
            return String.valueOf(multipart.getBodyPart(0).getContent() instanceof MimeMultipart inner
                    ? inner.getBodyPart(0).getContent() : multipart.getBodyPart(0).getContent());
        }
        return String.valueOf(content);
    }
}

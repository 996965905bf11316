/*
 * Drives KYC registration, KYC status and the periodic verification through the HTTP API against
 * an in-process stub of the NUIB service on localhost:8099. The stub's two endpoints share static
 * maps. request-colectivo stores each received KYC under its msg_id, unless its NUIT was marked
 * refused, and get-response looks up that msg_id and returns whatever answer a test registered for
 * the KYC's NUIT. Each test first seeds answersByNuit or refusedNuits, then posts a KYC, then
 * checks what the stub received, the verify_kyc endpoint, the repositories, and the captured mails
 * or output.
 */
package com.symevan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.symevan.models.KycErrorLog;
import com.symevan.services.KycVerification;
import com.symevan.services.repository.KycErrorLogRepository;
import com.symevan.services.repository.UserKycRepository;
import com.symevan.services.repository.UserRepository;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** A small HTTP server plays the NUIB API (app.bm.base-url of the tests): it keeps each KYC by msg_id and answers by NUIT. */
@ExtendWith(OutputCaptureExtension.class)
class KycApiTest extends ApiTestSupport {

    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Shared by the server's handler thread and the test thread, and kept across tests; each test
     * draws fresh NUITs from unique so that entries from other tests never match.
     */
    private static final Map<String, JsonNode> received = new ConcurrentHashMap<>();
    private static final Map<String, String> answersByNuit = new ConcurrentHashMap<>();
    private static final Set<String> refusedNuits = ConcurrentHashMap.newKeySet();
    private static HttpServer nuib;

    @Autowired
    private KycVerification kycVerification;
    @Autowired
    private UserKycRepository userKycRepository;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private KycErrorLogRepository kycErrorLogRepository;

    @BeforeAll
    static void startNuibApi() throws IOException {
        // A backlog of 0 leaves the connection queue at the system default.
        nuib = HttpServer.create(new InetSocketAddress("localhost", 8099), 0);
        nuib.createContext("/nuib/request-colectivo", exchange -> {
            JsonNode kyc = JSON.readTree(exchange.getRequestBody());
            // A refused NUIT gets a 503 before anything is stored, so no answer can ever be found
            // for it later.
            if (refusedNuits.contains(kyc.get("clie_nuit").asText())) {
                reply(exchange, 503, "{}");
                return;
            }
            ((ObjectNode) kyc).put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            received.put(kyc.get("msg_id").asText(), kyc);
            reply(exchange, 200, "{\"estado\":\"RECEBIDO\"}");
        });
        nuib.createContext("/nuib/get-response", exchange -> {
            // The query arrives as MessageID=<id>; stripping the prefix leaves the msg_id under
            // which request-colectivo stored the KYC.
            JsonNode kyc = received.get(exchange.getRequestURI().getQuery().replace("MessageID=", ""));
            // An answer exists only when a KYC with that msg_id was received and a test registered
            // a reply for its NUIT; otherwise the stub replies 404 with "{}".
            String answer = kyc == null ? null : answersByNuit.get(kyc.get("clie_nuit").asText());
            reply(exchange, answer == null ? 404 : 200, answer == null ? "{}" : answer);
        });
        nuib.start();
    }

    @AfterAll
    static void stopNuibApi() {
        nuib.stop(0);
    }

    @Test
    void aKycIsStoredWithAReferenceAndSentToTheNuibApiOnlyForALoggedUser(CapturedOutput output) throws Exception {
        String token = registerAndLogin(unique("k"), unique("k") + "@empresa.mz", "Ana");
        String nuit = unique("4");
        postJson("/api/user/registration/kyc", token, kyc(nuit, "110100")).andExpect(status().isOk());

        // The application generates the msg_id, so the sent request is found by its NUIT instead.
        JsonNode sent = received.values().stream().filter(k -> k.get("clie_nuit").asText().equals(nuit)).findFirst().orElseThrow();
        assertThat(sent.get("authorization").asText()).isEqualTo("Bearer test-token");
        // Expected shape is twelve digits, then 1, then the current month and two-digit year, then
        // 40.
        assertThat(sent.get("msg_id").asText()).matches("\\d{12}1" + LocalDate.now().format(DateTimeFormatter.ofPattern("MMyy")) + "40");
        // The posted ISO date 1990-01-02 must reach NUIB as day-month-year.
        assertThat(sent.get("clie_datn").asText()).isEqualTo("02-01-1990");
        assertThat(sent.get("clie_nide").asText()).isEqualTo("110100");
        // The NUIT must not appear anywhere in standard output.
        assertThat(output.getOut()).doesNotContain(nuit);

        // Without a token (and with a one-digit document number), registration is refused with 400
        // and this exact message.
        postJson("/api/user/registration/kyc", null, kyc(unique("4"), "1"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("Não foi possível cadastrar os seus dados, por favor tente novamente!"));
    }

    @Test
    void verifyKycTellsWhetherTheLoggedUserHasAKycAndWhetherItIsVerified() throws Exception {
        String token = registerAndLogin(unique("v"), unique("v") + "@empresa.mz", "Ana");
        getAs("/api/user/verify_kyc", token).andExpect(jsonPath("$.created").value(false));
        String refused = unique("4");
        refusedNuits.add(refused);
        // A 503 from NUIB turns into a 400, and the next check shows that no KYC was kept for the
        // user.
        postJson("/api/user/registration/kyc", token, kyc(refused, "110100")).andExpect(status().isBadRequest());
        getAs("/api/user/verify_kyc", token).andExpect(jsonPath("$.created").value(false));

        postJson("/api/user/registration/kyc", token, kyc(unique("4"), "110100")).andExpect(status().isOk());
        getAs("/api/user/verify_kyc", token)
                .andExpect(jsonPath("$.created").value(true))
                .andExpect(jsonPath("$.verified").value(false));
    }

    @Test
    void thePeriodicCheckVerifiesGoodKycsAndLogsAndMailsTheErrorsOfOthers() throws Exception {
        String goodEmail = unique("bom") + "@empresa.mz";
        String good = registerAndLogin(unique("bom"), goodEmail, "Ana");
        String badEmail = unique("mau") + "@empresa.mz";
        String bad = registerAndLogin(unique("mau"), badEmail, "Rui");
        String goodNuit = unique("4");
        String badNuit = unique("4");
        // The good NUIT is answered with a NUIB number; the bad one gets a field error on
        // clie_nide carrying its old and new values.
        answersByNuit.put(goodNuit, "{\"clie_nuib\":\"000000000777\"}");
        answersByNuit.put(badNuit, "{\"campos\":[{\"clie_camp\":\"clie_nide\",\"clie_erro\":\"DL99\",\"clie_iant\":\"110100\",\"clie_inov\":\"999999\"}]}");
        postJson("/api/user/registration/kyc", good, kyc(goodNuit, "110100")).andExpect(status().isOk());
        postJson("/api/user/registration/kyc", bad, kyc(badNuit, "999999")).andExpect(status().isOk());

        kycVerification.verifyPendingKycRequests();
        // A second pass must not add another error log, since exactly one log for the bad NUIT is
        // expected below.
        kycVerification.verifyPendingKycRequests();

        getAs("/api/user/verify_kyc", good).andExpect(jsonPath("$.verified").value(true));
        assertThat(userKycRepository.findByUserId(userRepository.findByEmail(goodEmail).orElseThrow().getId()).orElseThrow().getNuib())
                .isEqualTo("000000000777");
        assertThat(subjectsTo(goodEmail, 2)).contains("KYC verificado com sucesso");

        getAs("/api/user/verify_kyc", bad).andExpect(jsonPath("$.verified").value(false));
        // The description combines the text for code DL99 with clie_iant and clie_inov as old and
        // new values.
        assertThat(kycErrorLogRepository.findAll()).filteredOn(log -> log.getUserKyc().getNuit().equals(badNuit))
                .singleElement()
                .satisfies(log -> assertThat(log.getErrorCode()).isEqualTo("DL99"))
                .extracting(KycErrorLog::getErrorDescription).asString()
                .isEqualTo("NUIT encontrado com Documento de Identificação, data de nascimento e género diferente (Antigo: 110100, Novo: 999999)");
        // The bad user gets exactly the registration mail and the error mail, and no success mail.
        assertThat(subjectsTo(badEmail, 2)).containsExactlyInAnyOrder("Confirmação de registo", "Erro na verificação do NUIB");
    }

    private static Map<String, Object> kyc(String nuit, String docNumber) {
        return Map.of("fullName", "Ana Conceição", "nuit", nuit, "isResident", true, "dateOfBirth", "1990-01-02",
                "gender", "F", "docType", "BI", "docNumber", docNumber, "countryIsoCode", "MZ");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // Content-Length has to be the UTF-8 byte count rather than the character count, because
        // the stub bodies may hold non-ASCII text.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

/*
 * Sends a user's KYC record to the bank service as a JSON POST, then on a timer asks the service
 * for the result of each unverified record. The msg_id sent in the payload is the same value the
 * later GET uses to look the result up. When a poll reply has a "campos" array, each entry becomes
 * one KycErrorLog and one error email. Any other 200 reply marks the record verified, stores the
 * returned NUIB and sends a success email. Records that already have an error log are left out of
 * later polls.
 */
package com.symevan.services;

import com.symevan.models.KycErrorLog;
import com.symevan.models.UserKyc;
import com.symevan.services.repository.KycErrorLogRepository;
import com.symevan.services.repository.UserKycRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.transaction.Transactional;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class KycVerification {

    /**
     * Sent as the Authorization bearer credential on submissions only; the GET polls below send no
     * headers at all.
     */
    @Value("${app.bm-token}")
    private String bearerToken;

    /**
     * Root for the poll URL; UserServices reads the same property to build the submission URL.
     */
    @Value("${app.bm.base-url}")
    private String baseUrl;

    /**
     * Created here rather than injected, so it runs with RestTemplate defaults, including throwing
     * on 4xx and 5xx replies.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    private final UserKycRepository userKycRepository;
    private final KycErrorLogRepository kycErrorLogRepository;
    private final ObjectMapper objectMapper;
    private final EmailService emailService;

    public KycVerification(UserKycRepository userKycRepository,
                           KycErrorLogRepository kycErrorLogRepository,
                           ObjectMapper objectMapper,EmailService emailService) {
        this.userKycRepository = userKycRepository;
        this.kycErrorLogRepository = kycErrorLogRepository;
        this.objectMapper = objectMapper;
        this.emailService = emailService;
    }

    /**
     * Builds the request body from the record, posts it to endpointUrl and returns the raw reply.
     * Keys are the service's field codes, isResident becomes "1" or "0", and the birth date is
     * written day-month-year, so 5 March 1990 becomes "05-03-1990". A null date of birth throws
     * NullPointerException before anything is sent. A 4xx or 5xx reply comes back as an exception,
     * not as a returned status.
     */
    public ResponseEntity<String> sendUserKyc(UserKyc userKyc,String endpointUrl) {
        Map<String, Object> payload = new HashMap<>();
    
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    
        payload.put("msg_id", userKyc.getMsgId());
        payload.put("clie_nome", userKyc.getFullName());
        payload.put("clie_nuit", userKyc.getNuit());
        payload.put("clie_resi", userKyc.getIsResident() ? "1" : "0");
        payload.put("clie_datn", userKyc.getDateOfBirth().format(formatter));
        payload.put("clie_gene", userKyc.getGender());
        payload.put("clie_nomp", userKyc.getFatherFullName());
        payload.put("clie_nomm", userKyc.getMotherFullName());
        payload.put("clie_tipd", userKyc.getDocType());
        payload.put("clie_nide", userKyc.getDocNumber());
        payload.put("clie_naci", userKyc.getCountryIsoCode());
        payload.put("clie_natu", userKyc.getHometownCode());
        payload.put("clie_loca", userKyc.getLocalityCode());
        payload.put("clie_bair", userKyc.getNeighborhoodName());
        payload.put("clie_ende", userKyc.getAddress());
        payload.put("clie_numr", userKyc.getClientNumber());
    
        // When no image is stored, the image keys are left out of the body entirely rather than
        // sent as null.
        if (userKyc.getDocFrontImg() != null) {
            payload.put("clie_imgf", Base64.getEncoder().encodeToString(userKyc.getDocFrontImg()));
        }
    
        if (userKyc.getDocBackImg() != null) {
            payload.put("clie_imgb", Base64.getEncoder().encodeToString(userKyc.getDocBackImg()));
        }
    
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        
        headers.setBearerAuth(bearerToken);
        // O token de autorização não é registado no log
        System.out.println("HEARD BM "+headers.getContentType());
    
        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(payload, headers);
        System.out.println("RESPONSE BM "+userKyc.getMsgId());
    
        return restTemplate.exchange(endpointUrl, HttpMethod.POST, requestEntity, String.class);
    }

    /**
     * Runs every 600000 ms (10 minutes), timed from the start of one run to the start of the next,
     * with all pending records in one transaction. Each record has its own try block, so a failed
     * lookup or a malformed reply is logged and the loop goes on to the next record. Exceptions
     * caught here do not mark the transaction for rollback.
     */
    @Scheduled(fixedRate = 600000)
    @Transactional
    public void verifyPendingKycRequests() {
        List<UserKyc> pendingList = userKycRepository.findByVerifiedFalse();
        for (UserKyc kyc : pendingList) {
            // Once a record has any error log, it stays unverified and is not queried again.
            if (kycErrorLogRepository.existsByUserKycId(kyc.getId())) continue;
            try {
                // Enviar GET para o endpoint de consulta
                String url = baseUrl + "/nuib/get-response?MessageID=" + kyc.getMsgId();
                ResponseEntity<String> response = restTemplate.exchange(
                        url, HttpMethod.GET, null, String.class);
    
                // Only an exact 200 is handled here. Other 2xx and 3xx codes go to the else
                // branch, while RestTemplate throws on 4xx and 5xx and those reach the catch.
                if (response.getStatusCode() == HttpStatus.OK) {
                    String body = response.getBody();
                    JsonNode root = objectMapper.readTree(body);
    
                    // The key's presence alone picks the branch. An empty "campos" array saves no
                    // log and does not verify, so the record stays pending and is queried again on
                    // the next run.
                    if (root.has("campos")) {
                        // Há erros - registrar log
                        JsonNode campos = root.get("campos");
                        for (JsonNode campo : campos) {
                            // get returns null for a missing field, so an entry without one of
                            // these four keys throws here. Logs already saved for earlier entries
                            // of the same reply are kept, and the remaining entries are skipped.
                            String errorCode = campo.get("clie_erro").asText();
                            String campoNome = campo.get("clie_camp").asText();
                            String oldValue = campo.get("clie_iant").asText();
                            String newValue = campo.get("clie_inov").asText();
    
                            // Traduz o código de erro
                            String description = translateErrorCode(errorCode);
    
                            // Salvar no banco
                            KycErrorLog errorLog = new KycErrorLog();
                            errorLog.setUserKyc(kyc);
                            errorLog.setErrorCode(errorCode);
                            // For example, code DL98 with old value "A" and new value "B" gives
                            // "Número do documento de identificação é obrigatório (Antigo: A,
                            // Novo: B)".
                            errorLog.setErrorDescription(description + " (Antigo: " + oldValue + ", Novo: " + newValue + ")");
                            errorLog.setCreatedAt(LocalDateTime.now());
                            kycErrorLogRepository.save(errorLog);


                           // Enviar e-mail ao usuário
                            emailService.sendErrorNuibEmail(kyc.getUser().getEmail(), description, oldValue, newValue);
    
                            System.out.printf("Discrepância no campo %s: %s%n", campoNome, errorCode);
                        }
                    } else {
                        // Sem erros - atualizar NUIB e verificar
                        if (root.has("clie_nuib")) {
                            // Without clie_nuib the record is still marked verified and keeps its
                            // previous nuib, and that old value is what the success email carries.
                            String nuib = root.get("clie_nuib").asText();
                            kyc.setNuib(nuib);
                        }
                        kyc.setVerified(true);
                        userKycRepository.save(kyc);

                        // Enviar e-mail de sucesso ao usuário
                        emailService.sendSuccessKycEmail(kyc.getUser().getEmail(),kyc.getFullName(),kyc.getNuib());
    
                        System.out.println("KYC " + kyc.getMsgId() + " verificado com sucesso.");
                    }
                } else {
                    System.err.println("Erro na requisição para " + kyc.getMsgId() + " HTTP status: " + response.getStatusCode());
                }
    
            } catch (Exception e) {
                System.err.println("Erro ao verificar KYC " + kyc.getMsgId() + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Maps a service error code to a readable message. Unlisted codes give "Erro desconhecido: "
     * followed by the code, so the log still shows the raw value.
     */
    private String translateErrorCode(String code) {
            return switch (code) {
                case "NUIT" -> "NUIT encontrado com Registo comercial diferente";
                case "DL97" -> "Erro Genérico: Erro de formatação do ficheiro, valide se o ficheiro fornecido está correto";
                case "DL98" -> "Número do documento de identificação é obrigatório";
                case "DL99" -> "NUIT encontrado com Documento de Identificação, data de nascimento e género diferente";
                case "DL01" -> "Formato de Código de Mensagem inválido";
                case "DL70" -> "Imagem submetida não é base64 válida";
                case "DL71" -> "Os dados do cliente não foram actualizados";
                case "DL100" -> "Número de Identificação Tributário estrangeiro é obrigatório/inválido";
                case "DL101" -> "Cliente não é menor";
                case "DL102" -> "NUIB não encontrado";
                case "DL103" -> "NUIB não pertence à instituição";
                case "DL104" -> "NUIT encontrado com Documento de Identificação e género diferente";
                case "DL105" -> "NUIT encontrado com Documento de Identificação e Data de nascimento diferente";
                default -> "Erro desconhecido: " + code;
            };
        }

}

/*
 * Creates applicant accounts and KYC records for them, checking email and then username for
 * duplicates before saving. registerUserKyc attaches a KYC record to the logged-in user and
 * submits it at once to the bank service through KycVerification. registerUserAndKyc saves an
 * account and its KYC record together without submitting. Outcomes come back as maps with "saved"
 * and "message" keys, and duplicates are reported that way rather than thrown. verifyUserKyc and
 * verifyGuaranteeRef are read-only lookups.
 */
package com.symevan.services;

import com.symevan.dto.UserDto;
import com.symevan.dto.UserKycDto;
import com.symevan.dto.UserRegistrationRequest;
import com.symevan.models.User;
import com.symevan.models.UserGuarantees;
import com.symevan.models.UserKyc;
import com.symevan.services.repository.UserGuaranteesRepository;
import com.symevan.services.repository.UserKycRepository;
import com.symevan.services.repository.UserRepository;
import com.symevan.utils.SystemUtils;
import com.symevan.utils.UserUtils;

import jakarta.transaction.Transactional;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class UserServices {

    private final UserRepository userRepository;
    private final UserKycRepository userKycRepository;
    private final PasswordEncoder passwordEncoder;
    private final EmailService emailService;
    private final UserUtils userUtils;
    private UserGuaranteesRepository userGuaranteesRepository;
    private KycVerification kycVerification;
    private SystemUtils systemUtils;
    /**
     * Holds the same property KycVerification uses; sendKycTo appends the submission path to it.
     */
    @Value("${app.bm.base-url}")
    private String bmBaseUrl;


    public UserServices(UserRepository userRepository, UserKycRepository userKycRepository, PasswordEncoder passwordEncoder, 
    EmailService emailService, UserUtils userUtils, UserGuaranteesRepository userGuaranteesRepository,KycVerification kycVerification,SystemUtils systemUtils) {
        this.userRepository = userRepository;
        this.userKycRepository = userKycRepository;
        this.passwordEncoder = passwordEncoder;
        this.emailService = emailService;
        this.userUtils = userUtils;
        this.userGuaranteesRepository = userGuaranteesRepository;
        this.kycVerification = kycVerification;
        this.systemUtils = systemUtils;

    }

    /**
     * Email is checked before username, so a request that clashes on both reports only the email.
     * The password is stored only in encoded form, and the role is always APPLICANT. There is no
     * transaction here, so the user is already saved when the confirmation email is sent. An
     * exception from sending therefore reaches the caller while the account stays stored.
     */
    public Map<String, Object> createApplicantUser(UserDto request) {
       Map<String,Object> response = new HashMap<>();
       if (userRepository.existsByEmail(request.email)) {
            response.put("saved", false);
            response.put("message", "O email já está cadastrado");
        return response;
    }

    if (userRepository.existsByUsername(request.username)) {
        response.put("saved", false);
        response.put("message", "O nome de usuário já está cadastrado");
        return response;
    }

    User user = new User();
    user.setUsername(request.username);
    user.setFullName(request.fullName);
    user.setEmail(request.email);
    user.setPhoneNumber(request.phoneNumber);
    user.setPermission("APPLICANT");
    user.setPassword(passwordEncoder.encode(request.password));

    user = userRepository.save(user);

    emailService.sendConfirmationEmail(user.getEmail(),"");

    response.put("saved", true);
    response.put("message", "Dados salvos com sucesso");

    return response;
    }

    @Transactional
    public Map<String,Object> registerUserKyc(UserKycDto request){
        try {
            Map<String,Object> response = new HashMap<>();
            User user = userUtils.getLoggedUser();

   
            // KycVerification later uses this generated message id to poll for the result.
            String msgId = systemUtils.generateReference(1,"40");

            UserKyc kyc = new UserKyc();

            kyc.setMsgId(msgId);
            kyc.setFullName(request.fullName);
            kyc.setNuit(request.nuit);
            kyc.setIsResident(request.isResident);
            kyc.setDateOfBirth(request.dateOfBirth);
            kyc.setGender(request.gender);
            kyc.setFatherFullName(request.fatherFullName);
            kyc.setMotherFullName(request.motherFullName);
            kyc.setDocType(request.docType);
            kyc.setDocNumber(request.docNumber);
            kyc.setCountryIsoCode(request.countryIsoCode);
            kyc.setLocalityCode(request.localityCode);
            kyc.setHometownCode(request.hometownCode);
            kyc.setNeighborhoodName(request.neighborhoodName);
            kyc.setAddress(request.address);
            kyc.setClientNumber(request.clientNumber);
            kyc.setDocFrontImg(request.docFrontImg);
            kyc.setDocBackImg(request.docBackImg);
            kyc.setUser(user);

            // Saved before submitting. If the submission throws, the rollback in the catch removes
            // this row, so a committed record means the POST returned without an exception.
            userKycRepository.save(kyc);

            sendKycTo(kyc);

            response.put("saved", true);
            response.put("message", "Dados salvos com sucesso");
            return response;
        } catch (Exception e) {
            Map<String,Object> response = new HashMap<>();
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();

            System.out.println("Fieled to create user kyc "+e);
            response.put("saved", false);
            response.put("message", "Não foi possível cadastrar os seus dados, por favor tente novamente!");
            return response;
        }
        
    }

    /**
     * Unlike registerUserKyc, this takes the message id from the request and does not submit the
     * record to the bank service. A runtime exception from either save rolls back both rows. The
     * duplicate checks return early, before anything is written.
     */
    @Transactional
    public Map<String,Object> registerUserAndKyc(UserRegistrationRequest request){
        Map<String,Object> response = new HashMap<>();
        if (userRepository.existsByEmail(request.user.email)) {
            response.put("saved", false);
            response.put("message", "O email já está cadastrado");
        return response;
    }

    if (userRepository.existsByUsername(request.user.username)) {
        response.put("saved", false);
        response.put("message", "O nome de usuário já está cadastrado");
        return response;
    }

    User user = new User();
    user.setUsername(request.user.username);
    user.setFullName(request.user.fullName);
    user.setEmail(request.user.email);
    user.setPhoneNumber(request.user.phoneNumber);
    user.setPermission("APPLICANT");
    user.setPassword(passwordEncoder.encode(request.user.password));

    user = userRepository.save(user);

    UserKyc kyc = new UserKyc();
    kyc.setMsgId(request.kyc.msgId);
    kyc.setFullName(request.kyc.fullName);
    kyc.setNuit(request.kyc.nuit);
    kyc.setIsResident(request.kyc.isResident);
    kyc.setDateOfBirth(request.kyc.dateOfBirth);
    kyc.setGender(request.kyc.gender);
    kyc.setFatherFullName(request.kyc.fatherFullName);
    kyc.setMotherFullName(request.kyc.motherFullName);
    kyc.setDocType(request.kyc.docType);
    kyc.setDocNumber(request.kyc.docNumber);
    kyc.setCountryIsoCode(request.kyc.countryIsoCode);
    kyc.setLocalityCode(request.kyc.localityCode);
    kyc.setHometownCode(request.kyc.hometownCode);
    kyc.setNeighborhoodName(request.kyc.neighborhoodName);
    kyc.setAddress(request.kyc.address);
    kyc.setClientNumber(request.kyc.clientNumber);
    kyc.setDocFrontImg(request.kyc.docFrontImg);
    kyc.setDocBackImg(request.kyc.docBackImg);
    kyc.setUser(user);

    userKycRepository.save(kyc);

     response.put("saved", true);
     response.put("message", "Dados salvos com sucesso");
     return response;
    }

    /**
     * Reports whether the logged-in user has a KYC record ("created") and, only when one exists,
     * whether it is verified. With no record, the map holds just created=false.
     */
    public Map<String,Object> verifyUserKyc(){
        User user = userUtils.getLoggedUser();
        Map<String,Object> response = new HashMap<>();
        Optional<UserKyc> userKyc = userKycRepository.findByUserId(user.getId());
        if(userKyc.isPresent()){
            UserKyc kyc = userKyc.get();
            response.put("created", true);
            response.put("verified", kyc.isVerified());
         return response;
        }else{
            response.put("created", false);
          return response;  
        }

    }
    
    /**
     * Returns null, not an empty Optional, when no guarantee has this ref.
     */
    public UserGuarantees verifyGuaranteeRef(String ref){
        Optional<UserGuarantees> userGuarantees = userGuaranteesRepository.findByRef(ref);
        return userGuarantees.orElse(null);
    }

    /**
     * Posts the record to the collective request path and logs the outcome. The returned status is
     * not passed back to the caller. Exceptions from the RestTemplate call do propagate, and in
     * registerUserKyc they trigger the rollback.
     */
    public void sendKycTo(UserKyc kyc){

        String url = bmBaseUrl + "/nuib/request-colectivo";

        ResponseEntity<String> response = kycVerification.sendUserKyc(kyc,url);

        if (response.getStatusCode().is2xxSuccessful()) {
            System.out.println("KYC enviado com sucesso: " + response.getBody());
        } else {
            System.err.println("Erro ao enviar KYC: " + response.getStatusCode());
        }

      
    }
}

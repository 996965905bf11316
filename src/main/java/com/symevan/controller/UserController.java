/*
 * Handles user registration, KYC, login and guarantee verification, execution and cancel-answer
 * routes under api/user. Registration and KYC routes read a saved flag and a message from the map
 * UserServices returns. Login goes to AuthService, which signals failure with null. Guarantee
 * execution, OTP validation and cancel answers go to GuaranteesService. All three registration
 * routes share one reply rule, described on the first.
 */
package com.symevan.controller;

import com.symevan.dto.AnswerRequestActionDTO;
import com.symevan.dto.AuthResponseDTO;
import com.symevan.dto.ExecuteGuaranteeDTO;
import com.symevan.dto.UserDto;
import com.symevan.dto.UserKycDto;
import com.symevan.dto.UserRegistrationRequest;
import com.symevan.models.GuaranteeRequestAction;
import com.symevan.models.UserGuarantees;
import com.symevan.services.AuthService;
import com.symevan.services.GuaranteesService;
import com.symevan.services.UserServices;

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
@RequestMapping("api/user")
public class UserController {


    private final UserServices userServices;
    private final AuthService authService;
    /**
     * Unlike the other two services this field is not final, but it too is set only by the
     * constructor.
     */
    private GuaranteesService guaranteesService;

    public UserController(UserServices userServices, AuthService authService, GuaranteesService guaranteesService) {
        this.userServices = userServices;
        this.authService = authService;
        this.guaranteesService = guaranteesService;
    }


    /**
     * On success the body is a fixed message and the service's message is dropped; on failure the
     * service's message is returned with 400. The saved entry must be a Boolean, because a missing
     * one fails unboxing with NullPointerException.
     */
    @PostMapping("/registration")
    public ResponseEntity<String> register(@RequestBody UserRegistrationRequest request) {
        Map<String, Object> resp = userServices.registerUserAndKyc(request);
        boolean saved = (boolean) resp.get("saved");
        String message = (String) resp.get("message");
        if (saved) {
            return ResponseEntity.ok("Usuário registrados com sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(message);
    }

    @PostMapping("/registration/applicant_user")
    public ResponseEntity<String> create_user(@RequestBody UserDto request) {
        Map<String, Object> resp = userServices.createApplicantUser(request);
        boolean saved = (boolean) resp.get("saved");
        String message = (String) resp.get("message");
        if (saved) {
            return ResponseEntity.ok("Usuário registrados com sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(message);

    }

    @PostMapping("/registration/kyc")
    public ResponseEntity<String> create_user_kyc(@RequestBody UserKycDto request) {
        Map<String, Object> resp = userServices.registerUserKyc(request);

        boolean saved = (boolean) resp.get("saved");
        String message = (String) resp.get("message");
        if (saved) {
            return ResponseEntity.ok("Usuário registrados com sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(message);
    }

    /**
     * Plain holder bound from the login JSON by field name; a field absent from the body stays
     * null and is passed to the service as null.
     */
    public static class LoginRequest {
        public String email;
        public String password;
    }

    /**
     * A null result from AuthService is the only failure signal here and becomes 401; any non-null
     * AuthResponseDTO is returned whole.
     */
    @PostMapping("/login")
    public ResponseEntity<?> login(@RequestBody LoginRequest loginRequest) {
        AuthResponseDTO resp = authService.login(loginRequest.email, loginRequest.password);
        if (resp != null) {
            return ResponseEntity.ok(resp);
        }
        return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Nome de usuário ou senha inválidos");
    }


    @GetMapping("/verify_kyc")
    public ResponseEntity<?> verify_kyc() {
        Map<String, Object> resp = userServices.verifyUserKyc();
        return ResponseEntity.ok(resp);
    }


    /**
     * Looks a guarantee up by its reference string rather than its numeric id, and goes through
     * UserServices instead of GuaranteesService.
     */
    @GetMapping("/guarantee/verify/{ref}")
    public ResponseEntity<?> verify_guarantee(@PathVariable("ref") String ref) {
        UserGuarantees resp = userServices.verifyGuaranteeRef(ref);
        return ResponseEntity.ok(resp);
    }


    /**
     * This GET triggers executeGuarantee(Long), while the POST at /execute_guarantee/execute/
     * calls the overload taking an ExecuteGuaranteeDTO. Both reply 200 unless the service throws.
     */
    @GetMapping("/execute_guarantee/{id}")
    public ResponseEntity<?> execute_guarantee(@PathVariable("id") Long id) throws Exception {
        guaranteesService.executeGuarantee(id);
        return ResponseEntity.ok("Done");
    }

    /**
     * A null from validateGuaranteeOTP becomes 400 with an invalid-OTP message; otherwise the
     * returned guarantee is sent back.
     */
    @GetMapping("/execute_guarantee/validate/{otp}")
    public ResponseEntity<?> execute_guarantee_validate(@PathVariable("otp") String otp) throws Exception {
        UserGuarantees resp = guaranteesService.validateGuaranteeOTP(otp);
        if (resp != null) {
            return ResponseEntity.ok(resp);
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("OTP invalido");
    }

    /**
     * Replies with an empty string body once the service call returns.
     */
    @PostMapping("/execute_guarantee/execute/")
    public ResponseEntity<?> execute_guarantee_request(@RequestBody ExecuteGuaranteeDTO dto) throws Exception {
        guaranteesService.executeGuarantee(dto);
        return ResponseEntity.ok("");
    }

    /**
     * The path id goes to getRequestActionByGuaranteeId, which returns a single action, unlike the
     * list from getRequestActionByGuarantee in the guarantees controller.
     */
    @GetMapping("/cancel_guarantee/details/{id}")
    public ResponseEntity<?> details_cancel_guarantee(@PathVariable("id") Long id) throws Exception {
        GuaranteeRequestAction resp = guaranteesService.getRequestActionByGuaranteeId(id);
        return ResponseEntity.ok(resp);
    }

    /**
     * Uses the same boolean-to-status mapping as the guarantees controller's answer route, but
     * calls the beneficiary-specific service method.
     */
    @PostMapping("/cancel_guarantee/cancel/beneficiary/")
    public ResponseEntity<?> answer_beneficiary_cancel_request(@RequestBody AnswerRequestActionDTO request) {
        boolean resp = guaranteesService.beneficiary_answer_cancel_request(request);
        if (resp) {
            return ResponseEntity.ok("Processado com sucesso.");
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Não foi possível satisfazer o seu pedido.");
    }
}

/*
 * Exercises user registration, login and token authentication through the HTTP API, using the
 * helpers from ApiTestSupport. Each test makes its own user with unique names and emails, so the
 * tests do not depend on each other. The tests cover applicant registration with a duplicate
 * email, combined user and KYC registration, login results and the token's expiry, and which
 * tokens protected endpoints accept.
 */
package com.symevan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.symevan.utils.JwtProvider;

import io.jsonwebtoken.Jwts;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserApiTest extends ApiTestSupport {

    @Autowired
    private JwtProvider jwtProvider;

    @Test
    void applicantRegistrationMailsAConfirmationAndRefusesTheSameEmail() throws Exception {
        String email = unique("ana") + "@empresa.mz";
        // ADMIN is requested on purpose; the login below shows that applicant registration still
        // assigns APPLICANT.
        Map<String, String> user = Map.of("username", unique("ana"), "fullName", "Ana", "email", email, "password", "x", "permission", "ADMIN");
        postJson("/api/user/registration/applicant_user", null, user).andExpect(status().isOk());

        assertThat(subjectsTo(email, 1)).containsExactly("Confirmação de registo");
        postJson("/api/user/login", null, Map.of("email", email, "password", "x")).andExpect(jsonPath("$.user.permission").value("APPLICANT"));

        // A new username with an already used email is refused with 400 and this message.
        postJson("/api/user/registration/applicant_user", null, Map.of("username", unique("outro"), "email", email, "password", "x"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("O email já está cadastrado"));
    }

    @Test
    void registrationWithKycStoresBoth() throws Exception {
        String email = unique("kyc") + "@empresa.mz";
        Map<String, Object> kyc = Map.of("msgId", unique("M"), "fullName", "Ana Conceição", "nuit", "400123456",
                "isResident", true, "dateOfBirth", "1990-01-02", "gender", "F", "docType", "BI", "docNumber", "1101", "countryIsoCode", "MZ");
        // One request carries both the user and the KYC; the login and verify_kyc checks that
        // follow confirm that both were stored, with the KYC not yet verified.
        postJson("/api/user/registration", null, Map.of("user", Map.of("username", unique("u"), "fullName", "Ana",
                "email", email, "password", "Segredo1", "permission", "ADMIN"), "kyc", kyc))
                .andExpect(status().isOk());
        String token = json(postJson("/api/user/login", null, Map.of("email", email, "password", "Segredo1"))
                .andExpect(jsonPath("$.user.permission").value("APPLICANT"))).get("token").asText();

        getAs("/api/user/verify_kyc", token)
                .andExpect(jsonPath("$.created").value(true))
                .andExpect(jsonPath("$.verified").value(false));
    }

    @Test
    void loginGivesATokenAndTheUserWithoutPasswordAndRefusesAWrongOne() throws Exception {
        String email = unique("log") + "@empresa.mz";
        String token = registerAndLogin(unique("log"), email, "Ana");
        // Parses the token with the provider's own key and checks that its expiry lies in the
        // future but less than 25 hours ahead.
        assertThat(Jwts.parser().verifyWith(jwtProvider.getKey()).build().parseSignedClaims(token).getPayload().getExpiration())
                .isInTheFuture().isBefore(new Date(System.currentTimeMillis() + 25 * 3600 * 1000L));

        postJson("/api/user/login", null, Map.of("email", email, "password", "Segredo1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.token").isNotEmpty())
                .andExpect(jsonPath("$.user.email").value(email))
                .andExpect(jsonPath("$.user.password").doesNotExist());
        postJson("/api/user/login", null, Map.of("email", email, "password", "errada"))
                .andExpect(status().isUnauthorized());
        // An unknown email gets the same 401 as a wrong password.
        postJson("/api/user/login", null, Map.of("email", "ninguem@empresa.mz", "password", "Segredo1"))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void theTokenAuthenticatesProtectedEndpoints() throws Exception {
        String token = registerAndLogin(unique("tok"), unique("tok") + "@empresa.mz", "Ana");

        getAs("/api/company/my_companies", null).andExpect(status().isForbidden());
        // Appending a character breaks the signature, so a tampered token is refused with 403,
        // just like a missing one.
        getAs("/api/company/my_companies", token + "x").andExpect(status().isForbidden());
        getAs("/api/company/my_companies", token).andExpect(status().isOk());
    }
}

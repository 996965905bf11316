/*
 * Base class for API tests that boot the whole application and drive it through MockMvc exactly as
 * an HTTP client would. A shared GreenMail SMTP server catches outgoing mail so tests can read the
 * inboxes. The helpers chain together: registerAndLogin posts a registration and then calls login,
 * which extracts the bearer token. postJson and getAs attach that token to later requests, json
 * parses their responses, and subjectsTo polls mailsTo until the expected mails arrive.
 */
package com.symevan;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** Boots the whole program on H2 and GreenMail; helpers that walk the API as a client would. */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    /**
     * Static, so one SMTP server serves every test method of a class and collects all mail the
     * application sends.
     */
    @RegisterExtension
    protected static final GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ObjectMapper mapper;

    /**
     * Appends the first 8 characters of a random UUID. Tests that share a database get distinct
     * names and emails, for example "co" plus 8 hex characters.
     */
    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    protected static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * The body is serialized with the application's own ObjectMapper. A null token sends the
     * request without an Authorization header, which is how the anonymous endpoints are reached.
     */
    protected ResultActions postJson(String url, String token, Object body) throws Exception {
        var request = post(url).contentType(MediaType.APPLICATION_JSON).content(mapper.writeValueAsString(body));
        if (token != null) request.header("Authorization", "Bearer " + token);
        return mvc.perform(request);
    }

    protected ResultActions getAs(String url, String token) throws Exception {
        var request = get(url);
        if (token != null) request.header("Authorization", "Bearer " + token);
        return mvc.perform(request);
    }

    /**
     * Parses the whole response body as JSON. A response with an empty body makes this fail.
     */
    protected JsonNode json(ResultActions result) throws Exception {
        return mapper.readTree(result.andReturn().getResponse().getContentAsString());
    }

    /** Registers a user through the API and returns the token of its login. */
    protected String registerAndLogin(String username, String email, String fullName) throws Exception {
        // Every registered user gets the same password, which the login call on the next line
        // relies on.
        postJson("/api/user/registration/applicant_user", null, Map.of(
                "username", username, "fullName", fullName, "email", email,
                "phoneNumber", "841234567", "permission", "USER", "password", "Segredo1"))
                .andExpect(status().isOk());
        return login(email, "Segredo1");
    }

    /** The subjects of the mails delivered to an address, once at least {@code count} have arrived (some go out asynchronously). */
    protected List<String> subjectsTo(String address, int count) throws Exception {
        // Polls at most 50 times, 100 ms apart, which is about 5 seconds. When fewer than count
        // mails arrive, it returns whatever is there and leaves the size check to the caller.
        for (int i = 0; i < 50 && mailsTo(address).size() < count; i++) {
            Thread.sleep(100);
        }
        List<String> subjects = new ArrayList<>();
        for (MimeMessage message : mailsTo(address)) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }

    protected List<MimeMessage> mailsTo(String address) throws Exception {
        var user = mail.getUserManager().getUserByEmail(address);
        // GreenMail creates a user only when mail first reaches an address, so an address with no
        // mail yields an empty list rather than an error.
        if (user == null) return List.of();
        return mail.getManagers().getImapHostManager().getInbox(user).getMessages().stream().map(m -> m.getMimeMessage()).toList();
    }

    protected String login(String email, String password) throws Exception {
        ResultActions result = postJson("/api/user/login", null, Map.of("email", email, "password", password))
                .andExpect(status().isOk());
        // Fails unless the 200 response carries a "token" field.
        return json(result).get("token").asText();
    }
}

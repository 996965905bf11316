/*
 * Builds Portuguese HTML e-mails for registration, KYC outcomes and guarantee issuance, and sends
 * them through Spring's `JavaMailSender` as UTF-8 MIME messages from the configured
 * `spring.mail.username` address. Every public sending method ends in the private `send`, which
 * adds a PDF attachment only when bytes are supplied. `getGuaranteeExecutionEmailHtml` only
 * returns markup, which a caller can pass to `sendCustomEmail` as the body. Values placed into
 * HTML bodies are escaped first, with null becoming an empty string.
 */
package com.symevan.services;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.util.HtmlUtils;

@Service
public class EmailService {

    private final JavaMailSender mailSender;

    /**
     * Injected sender address, set as From on every message.
     */
    @Value("${spring.mail.username}")
    private String from;

    public EmailService(JavaMailSender mailSender) {
        this.mailSender = mailSender;
    }

    public void sendConfirmationEmail(String to, String link) {
        String html = "<p>Bem-vindo ao Symevan!</p>"
                + "<p>A sua conta foi criada com sucesso.</p>";
        // The link paragraph is added only when `link` holds non-whitespace text; otherwise the
        // mail carries just the welcome lines.
        if (StringUtils.hasText(link)) {
            html += "<p>Para confirmar o seu registo, aceda a: <a href=\"" + escape(link) + "\">" + escape(link) + "</a></p>";
        }
        sendCustomEmail(to, "Confirmação de registo", html);
    }

    /**
     * All three values are escaped, so a null old or new value prints as blank after its label.
     */
    public void sendErrorNuibEmail(String to, String description, String oldValue, String newValue) {
        String html = "<p>A verificação dos seus dados KYC junto do Banco de Moçambique encontrou uma discrepância:</p>"
                + "<p><strong>" + escape(description) + "</strong></p>"
                + "<p>Valor antigo: " + escape(oldValue) + "<br/>Valor novo: " + escape(newValue) + "</p>"
                + "<p>Por favor, corrija os seus dados e submeta novamente.</p>";
        sendCustomEmail(to, "Erro na verificação do NUIB", html);
    }

    public void sendSuccessKycEmail(String to, String fullName, String nuib) {
        String html = "<p>Caro(a) " + escape(fullName) + ",</p>"
                + "<p>Os seus dados KYC foram verificados com sucesso pelo Banco de Moçambique.</p>"
                + "<p>O seu NUIB é: <strong>" + escape(nuib) + "</strong></p>";
        sendCustomEmail(to, "KYC verificado com sucesso", html);
    }

    /**
     * The pdf bytes are attached as `garantia.pdf`; null sends the same body without an
     * attachment, because `send` switches to multipart only when bytes are present.
     */
    public void sendGuaranteeIssuedEmail(String to, String beneficiaryName, String guaranteeType, byte[] pdf) {
        String html = "<p>Caro(a) " + escape(beneficiaryName) + ",</p>"
                + "<p>Foi emitida a garantia (" + escape(guaranteeType) + ") a seu favor.</p>"
                + "<p>Segue em anexo o documento da garantia.</p>";
        // The subject is plain text, so `guaranteeType` goes in unescaped, unlike in the body.
        send(to, "Garantia emitida: " + guaranteeType, html, pdf);
    }

    /**
     * The subject is used as given and the html as the body, with no attachment.
     */
    public void sendCustomEmail(String to, String subject, String html) {
        send(to, subject, html, null);
    }

    /**
     * Nothing is sent here. `url` and `ref` are escaped, so an `&` in the url becomes `&amp;`
     * inside href, which mail clients read back as `&`.
     */
    public String getGuaranteeExecutionEmailHtml(String url, String ref) {
        return "<p>Para pedir a execução da garantia <strong>" + escape(ref) + "</strong>, "
                + "aceda à ligação abaixo (válida por 72 horas):</p>"
                + "<p><a href=\"" + escape(url) + "\">" + escape(url) + "</a></p>";
    }

    private void send(String to, String subject, String html, byte[] attachment) {
        try {
            MimeMessage message = mailSender.createMimeMessage();
            // Multipart mode is requested only with an attachment, so plain mails stay
            // single-part; UTF-8 covers the accented Portuguese text.
            MimeMessageHelper helper = new MimeMessageHelper(message, attachment != null, StandardCharsets.UTF_8.name());
            helper.setFrom(from);
            helper.setTo(to);
            helper.setSubject(subject);
            // The second argument marks the body as HTML rather than plain text.
            helper.setText(html, true);
            if (attachment != null) {
                helper.addAttachment("garantia.pdf", new ByteArrayResource(attachment), "application/pdf");
            }
            mailSender.send(message);
        } catch (MessagingException ex) {
            // The checked `MessagingException` is wrapped in an unchecked exception that keeps the
            // cause. The runtime `MailException` thrown by `mailSender.send` is not caught here
            // and reaches the caller unchanged.
            throw new RuntimeException("Erro ao enviar e-mail: " + ex.getMessage(), ex);
        }
    }

    /**
     * Null becomes an empty string; otherwise HTML special characters are replaced by entities,
     * e.g. `"A<B & C"` becomes `"A&lt;B &amp; C"`.
     */
    private static String escape(String value) {
        return value == null ? "" : HtmlUtils.htmlEscape(value);
    }
}

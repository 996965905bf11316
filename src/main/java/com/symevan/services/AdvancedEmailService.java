/*
 * Renders guarantee-workflow notification emails from Thymeleaf templates and sends them as UTF-8
 * HTML messages. Each public method copies the fields of its mail DTO, plus the shared front-end
 * base URL, into a fresh template Context. It then renders one MailTemplates entry, picks a
 * subject and passes recipients, subject and HTML to sendMultipartHtml, which builds and sends the
 * MIME message. The public methods are annotated to run asynchronously and to be retried, so
 * callers do not wait for delivery, and a send failure surfaces as an unchecked exception that the
 * retry policy can act on.
 */
package com.symevan.services;

import com.symevan.dto.GuaranteeBeneficiaryApprovalMail;
import com.symevan.dto.GuaranteeCancelDecisionMail;
import com.symevan.dto.GuaranteeCancelRequestMail;
import com.symevan.dto.GuaranteeDecisionMail;
import com.symevan.dto.GuaranteeEditDecisionMail;
import com.symevan.dto.GuaranteeEditRequestMail;
import com.symevan.dto.GuaranteeExecutionApprovedMail;
import com.symevan.dto.GuaranteeExecutionRejectedMail;
import com.symevan.dto.GuaranteeExecutionRequestMail;
import com.symevan.utils.MailAddress;
import com.symevan.utils.MailTemplates;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring6.SpringTemplateEngine;

/**
 * Implements EmailServiceCTA. It holds no per-call state: the only fields are the injected mail
 * sender and template engine and three configuration values, all read by every send.
 */
@Service
public class AdvancedEmailService implements EmailServiceCTA {

    private final JavaMailSender mailSender;
    private final SpringTemplateEngine templateEngine;

    /**
     * The sender address comes from the same property as the SMTP login user, so the From header
     * always matches the account that authenticates.
     */
    @Value("${spring.mail.username}")
    private String from;

    /**
     * The empty default after the colon means the property may be absent. A blank value is treated
     * by sendMultipartHtml as no Reply-To header at all.
     */
    @Value("${spring.mail.replyTo:}")
    private String replyTo;

    /**
     * Every template receives this as appBaseUrl, so links in the mails point at the configured
     * front end rather than at a value in the DTO.
     */
    @Value("${app.base-front-url}")
    private String appBaseUrl;

    public AdvancedEmailService(JavaMailSender mailSender, SpringTemplateEngine templateEngine) {
        this.mailSender = mailSender;
        this.templateEngine = templateEngine;
    }

    /**
     * Spring Retry makes up to three attempts in total. It waits 1500 ms before the second attempt
     * and 1500 × 2 = 3000 ms before the third, and then gives up with the last exception.
     */
    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeEditRequest(GuaranteeEditRequestMail data) {
        // A new Context per call keeps variables from one email out of the next, even when these
        // methods run concurrently on async threads.
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("requestedByName", data.requestedByName());
        ctx.setVariable("requestedByEmail", data.requestedByEmail());
        ctx.setVariable("requestedAt", data.requestedAt());
        ctx.setVariable("proposedChanges", data.proposedChanges());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_EDIT_REQUEST.get(), ctx);
        // The override wins only when it is non-null and has a non-whitespace character. For
        // example, an override of "  " falls back to "Pedido de edição da garantia #" followed by
        // the guarantee number.
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Pedido de edição da garantia #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeEditDecision(GuaranteeEditDecisionMail data) {
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("approved", data.approved());
        ctx.setVariable("decidedByName", data.decidedByName());
        ctx.setVariable("decidedAt", data.decidedAt());
        ctx.setVariable("decisionNotes", data.decisionNotes());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_EDIT_DECISION.get(), ctx);

        // The approval flag drives both the template variable and the Portuguese status word in
        // the default subject, e.g. approved=false gives "Resultado do pedido de edição (RECUSADO)
        // - garantia #…".
        String status = data.approved() ? "APROVADO" : "RECUSADO";
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Resultado do pedido de edição (" + status + ") - garantia #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeCancelRequest(GuaranteeCancelRequestMail data) {
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("requestedByName", data.requestedByName());
        ctx.setVariable("requestedByEmail", data.requestedByEmail());
        ctx.setVariable("requestedAt", data.requestedAt());
        ctx.setVariable("reason", data.reason());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_CANCEL_REQUEST.get(), ctx);
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Pedido de cancelamento da garantia #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeCancelDecision(GuaranteeCancelDecisionMail data) {
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("approved", data.approved());
        ctx.setVariable("decidedByName", data.decidedByName());
        ctx.setVariable("decidedAt", data.decidedAt());
        ctx.setVariable("decisionNotes", data.decisionNotes());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_CANCEL_DECISION.get(), ctx);

        String status = data.approved() ? "APROVADO" : "RECUSADO";
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Resultado do pedido de cancelamento (" + status + ") - garantia #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendBeneficiaryApprovalRequest(GuaranteeBeneficiaryApprovalMail data) {
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("beneficiaryName", data.beneficiaryName());
        ctx.setVariable("beneficiaryEmail", data.beneficiaryEmail());
        ctx.setVariable("requestedByName", data.requestedByName());
        ctx.setVariable("requestedByEmail", data.requestedByEmail());
        ctx.setVariable("requestedAt", data.requestedAt());
        ctx.setVariable("proposedChanges", data.proposedChanges());
        // The approve and reject links are taken as given from the DTO; they are not built from
        // appBaseUrl.
        ctx.setVariable("approvalUrl", data.approvalUrl());
        ctx.setVariable("rejectUrl", data.rejectUrl());
        // The response deadline shown to the beneficiary is fixed at 72 hours here, whatever the
        // DTO contains.
        ctx.setVariable("deadlineHours", 72);
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_BENEFICIARY_APPROVAL.get(), ctx);
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Ação necessária: Aprovação da Garantia #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeExecutionRequest(GuaranteeExecutionRequestMail data) {
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("requestedByName", data.requestedByName());
        ctx.setVariable("requestedByEmail", data.requestedByEmail());
        ctx.setVariable("requestedAt", data.requestedAt());
        ctx.setVariable("reason", data.reason());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_EXECUTION_REQUEST.get(), ctx);
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Pedido de execução da Garantia #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeExecutionApproved(GuaranteeExecutionApprovedMail data) {
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("approvedAt", data.approvedAt());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_EXECUTION_APPROVED.get(), ctx);
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Execução aprovada para Garantia #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeExecutionRejected(GuaranteeExecutionRejectedMail data) {
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("rejectedAt", data.rejectedAt());
        ctx.setVariable("rejectedBy", data.rejectedBy());
        ctx.setVariable("reason", data.reason());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_EXECUTION_REJECTED.get(), ctx);
        String subject = (data.subjectOverride()!=null && !data.subjectOverride().isBlank())
                ? data.subjectOverride()
                : "Execução da Garantia #" + data.guaranteeNumber() + " foi recusada";

        sendMultipartHtml(data.recipients(), subject, html);
    }

    @Override
    @Async
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 1500, multiplier = 2.0))
    public void sendGuaranteeIssueRejectedMail(GuaranteeDecisionMail data){
        Context ctx = new Context();
        ctx.setVariable("guaranteeId", data.guaranteeId());
        ctx.setVariable("guaranteeNumber", data.guaranteeNumber());
        ctx.setVariable("insurerName", data.insurerName());
        ctx.setVariable("decidedByName", data.decidedByName());
        ctx.setVariable("decidedAt", data.decidedAt());
        ctx.setVariable("requestedAt", data.requestedAt());
        ctx.setVariable("decisionNotes", data.decisionNotes());
        ctx.setVariable("appBaseUrl", appBaseUrl);

        String html = templateEngine.process(MailTemplates.GUARANTEE_ISSUE_REJECTED.get(), ctx);
        // Unlike the other senders, this one has no override check: the subject is always the
        // fixed rejection text plus the guarantee number.
        String subject = "Emissão de Garantia Rejeitada - #" + data.guaranteeNumber();

        sendMultipartHtml(data.recipients(), subject, html);
    }

    /**
     * Shared delivery step for every public sender. It builds one message addressed to all
     * recipients at once, so either everyone is sent the mail or the whole send fails and is
     * retried.
     */
    private void sendMultipartHtml(List<MailAddress> recipients, String subject, String html) {
        try {
            MimeMessage message = mailSender.createMimeMessage();
            System.out.println("SHOW MESSAGE " + message);
            // The mixed-related multipart mode allows inline resources alongside the HTML body.
            // UTF-8 keeps the accented Portuguese subject and body text intact.
            MimeMessageHelper helper = new MimeMessageHelper(message, MimeMessageHelper.MULTIPART_MODE_MIXED_RELATED, StandardCharsets.UTF_8.name());
            // Parsing the configured From address can throw AddressException, a
            // MessagingException, which is wrapped below like any send error.
            helper.setFrom(new InternetAddress(from));
            if (replyTo != null && !replyTo.isBlank()) {
                helper.setReplyTo(replyTo);
            }
            helper.setSubject(subject);

            // Only the email part of each MailAddress is used. A null recipients list would throw
            // NullPointerException here, outside the catch, which still reaches the retry policy
            // as an unchecked error.
            String[] to = recipients.stream().map(MailAddress::email).toArray(String[]::new);
            helper.setTo(to);

            // The true flag marks the body as text/html, so the rendered template is not shown as
            // raw markup.
            helper.setText(html, true);

            System.out.println("SHOW MESSAGE 11" + message);

            mailSender.send(message);

            System.out.println("SHOW MESSAGE 12" + mailSender);

        } catch (MessagingException ex) {
            // The checked exception is rethrown as RuntimeException with the original kept as its
            // cause, so it can propagate out of the void async methods and trigger a retry.
            throw new RuntimeException("Erro ao enviar e-mail: " + ex.getMessage(), ex);
        }
    }
}

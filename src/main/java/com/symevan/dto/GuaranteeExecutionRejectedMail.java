/*
 * Immutable record for a rejected guarantee execution mail; the rejecter is one string rather than
 * a name and email.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.LocalDateTime;
import java.util.List;

public record GuaranteeExecutionRejectedMail(
    String guaranteeId,
    String guaranteeNumber,
    LocalDateTime rejectedAt,
    String rejectedBy,
    String reason,
    List<MailAddress> recipients,
    String subjectOverride) {}

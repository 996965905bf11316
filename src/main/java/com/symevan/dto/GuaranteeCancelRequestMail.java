/*
 * Immutable record carrying a guarantee cancellation request for mailing: who asked, when, why,
 * and who receives it.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.LocalDateTime;
import java.util.List;

public record GuaranteeCancelRequestMail(
    String guaranteeId,
    String guaranteeNumber,
    String requestedByName,
    String requestedByEmail,
    LocalDateTime requestedAt,
    String reason,
    List<MailAddress> recipients,
    String subjectOverride) {}

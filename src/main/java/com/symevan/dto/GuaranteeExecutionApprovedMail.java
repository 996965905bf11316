/*
 * Minimal record announcing an approved guarantee execution: guarantee identity, approval time and
 * recipients.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.LocalDateTime;
import java.util.List;

public record GuaranteeExecutionApprovedMail(
    String guaranteeId,
    String guaranteeNumber,
    LocalDateTime approvedAt,
    List<MailAddress> recipients,
    String subjectOverride) {}

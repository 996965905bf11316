/*
 * Immutable record for a guarantee decision mail; it carries an application base URL, has no
 * subject override, and its request date has no time.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

public record GuaranteeDecisionMail(
    String guaranteeId,
    String guaranteeNumber,
    String insurerName,
    String decidedByName,
    LocalDateTime decidedAt,
    LocalDate requestedAt,
    String decisionNotes,
    String appBaseUrl,
    List<MailAddress> recipients) {}

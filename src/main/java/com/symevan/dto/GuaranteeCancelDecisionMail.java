/*
 * Immutable record holding a cancellation decision on a guarantee, with the decider, time, notes
 * and recipients for its mail.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.LocalDateTime;
import java.util.List;

public record GuaranteeCancelDecisionMail(
    String guaranteeId,
    String guaranteeNumber,
    boolean approved,
    String decidedByName,
    LocalDateTime decidedAt,
    String decisionNotes,
    List<MailAddress> recipients,
    String subjectOverride) {}

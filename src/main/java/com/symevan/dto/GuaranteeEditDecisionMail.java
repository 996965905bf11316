/*
 * Immutable record stating whether a proposed guarantee edit was approved, with decider, time,
 * notes and mail recipients.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.LocalDateTime;
import java.util.List;

public record GuaranteeEditDecisionMail(
    String guaranteeId,
    String guaranteeNumber,
    boolean approved,
    String decidedByName,
    LocalDateTime decidedAt,
    String decisionNotes,
    List<MailAddress> recipients,
    String subjectOverride) {}

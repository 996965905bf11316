/*
 * Immutable record describing a guarantee edit request mail; proposed changes arrive as a
 * string-keyed map and the request time keeps its offset.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

public record GuaranteeEditRequestMail(
    String guaranteeId,
    String guaranteeNumber,
    String requestedByName,
    String requestedByEmail,
    OffsetDateTime requestedAt,
    Map<String, Object> proposedChanges,
    List<MailAddress> recipients,
    String subjectOverride) {}

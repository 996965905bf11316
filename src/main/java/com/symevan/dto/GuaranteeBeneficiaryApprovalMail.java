/*
 * Immutable record bundling what a beneficiary approval mail needs: the guarantee, beneficiary,
 * requester, request time, proposed changes as plain strings, recipients, and approve and reject
 * links.
 */
package com.symevan.dto;

import com.symevan.utils.MailAddress;

import java.time.LocalDateTime;
import java.util.List;

public record GuaranteeBeneficiaryApprovalMail(
    String guaranteeId,
    String guaranteeNumber,
    String beneficiaryName,
    String beneficiaryEmail,
    String requestedByName,
    String requestedByEmail,
    LocalDateTime requestedAt,
    List<String> proposedChanges,
    List<MailAddress> recipients,
    String approvalUrl,
    String rejectUrl,
    String subjectOverride) {}

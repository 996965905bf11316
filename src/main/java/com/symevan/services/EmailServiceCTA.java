/*
 * Contract for guarantee workflow notifications, with one method per event. The events are edit
 * and cancellation requests and their decisions, beneficiary approval requests, execution requests
 * with their approval or rejection, and rejected issuance. Each method takes its own mail data
 * type and returns nothing.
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

public interface EmailServiceCTA {

    void sendGuaranteeEditRequest(GuaranteeEditRequestMail data);

    void sendGuaranteeEditDecision(GuaranteeEditDecisionMail data);

    void sendGuaranteeCancelRequest(GuaranteeCancelRequestMail data);

    void sendGuaranteeCancelDecision(GuaranteeCancelDecisionMail data);

    void sendBeneficiaryApprovalRequest(GuaranteeBeneficiaryApprovalMail data);

    void sendGuaranteeExecutionRequest(GuaranteeExecutionRequestMail data);

    void sendGuaranteeExecutionApproved(GuaranteeExecutionApprovedMail data);

    void sendGuaranteeExecutionRejected(GuaranteeExecutionRejectedMail data);

    /**
     * Unlike the other methods, this one takes the general `GuaranteeDecisionMail` type rather
     * than a type named for its event.
     */
    void sendGuaranteeIssueRejectedMail(GuaranteeDecisionMail data);
}

/*
 * Maps each mail event to the template name string returned by get().
 */
package com.symevan.utils;

public enum MailTemplates {
    GUARANTEE_EDIT_REQUEST("guarantee-edit-request"),
    GUARANTEE_EDIT_DECISION("guarantee-edit-decision"),
    GUARANTEE_CANCEL_REQUEST("guarantee-cancel-request.html"),
    GUARANTEE_CANCEL_DECISION("guarantee-cancel-decision.html"),
    GUARANTEE_BENEFICIARY_APPROVAL("guarantee-beneficiary-approval.html"),
    GUARANTEE_EXECUTION_REQUEST("guarantee-execution-request.html"),
    GUARANTEE_EXECUTION_APPROVED("guarantee-execution-approved.html"),
    GUARANTEE_EXECUTION_REJECTED("guarantee-execution-rejected.html"),
    GUARANTEE_ISSUE_REJECTED("guarantee-issue-rejected.html");

    private final String template;

    MailTemplates(String template) {this.template = template;}

    /**
     * Returns the stored name verbatim. No extension is added, so names with and without .html are
     * passed on as written.
     */
    public String get() {
        return template;
    }
}

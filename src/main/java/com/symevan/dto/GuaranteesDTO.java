/*
 * Carries a guarantee request's fields as text and ids, with Lombok generating accessors; the
 * price is stored as a string but is read back as a parsed BigDecimal.
 */
package com.symevan.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class GuaranteesDTO {

    private String guaranteeDurationMonth;
    private String guaranteePrice;
    private Long applicantsCompanyId;
    private String description;
    private String projectName;
    private String guaranteeType;
    private Long institutionId;
    private String beneficiaryInstitution;
    private String beneficiaryInstitutionEmail;
    private String contestNumber;
    private String guaranteeStartDate;
    private String guaranteeEndDate;
    private String beneficiaryPhone;
    private List<DocumentDTO> documents;
    /**
     * Replaces the Lombok getter and parses on every call: null throws NullPointerException,
     * non-numeric text NumberFormatException, and "1500.50" gives scale 2.
     */
    public BigDecimal getGuaranteePrice() {
        return new BigDecimal(guaranteePrice);
    }
}

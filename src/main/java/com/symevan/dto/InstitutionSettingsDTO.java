/*
 * Pairs an institution id with its percentage tax rate, with Lombok generating accessors.
 */
package com.symevan.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class InstitutionSettingsDTO {

    private Long institutionId;
    private BigDecimal percentualTax;
}

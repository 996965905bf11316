/*
 * Lombok `@Data` holder for a status and description applied to one guarantee by id.
 */
package com.symevan.dto;

import lombok.Data;

@Data
public class ValidateContractualDocDTO {
    private Long guaranteeId;
    private String status;
    private String description;
}

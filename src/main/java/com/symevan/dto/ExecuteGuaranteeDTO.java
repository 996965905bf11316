/*
 * Lombok `@Data` holder for a status and reason applied to one guarantee by id.
 */
package com.symevan.dto;

import lombok.Data;

@Data
public class ExecuteGuaranteeDTO {
    private Long guaranteeId;
    private String status;
    private String reason;
}

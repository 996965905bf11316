/*
 * Lombok `@Data` holder carrying a status and reason that answer one request action on a
 * guarantee.
 */
package com.symevan.dto;

import lombok.Data;

@Data
public class AnswerRequestActionDTO {
    private Long requestActionId;
    private Long guaranteeId;
    private String status;
    private String reason;
}

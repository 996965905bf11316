/*
 * Lombok `@Data` holder for a request of a given type against a guarantee, with amount,
 * description, duration, reason and a list of `BaseDocumentDto` files.
 */
package com.symevan.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class RequestGuaranteeActionDTO {
    private Long guaranteeId;
    private String requestType;
    private BigDecimal amount;
    private String description;
    private String duration;
    private String reason;
    private List<BaseDocumentDto> documents;
}

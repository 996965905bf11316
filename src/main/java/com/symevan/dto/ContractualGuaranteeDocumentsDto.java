/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for these mutable
 * snake_case fields, which carry a guarantee's identifiers, fee, uploaded files and requested
 * documents.
 */
package com.symevan.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class ContractualGuaranteeDocumentsDto {
  
  @Data
  public static class MissingDocDto {
    private String name;
    private String description;
  }
  
  private String request_type;
  /**
   * BigDecimal keeps the fee free of binary rounding.
   */
  private BigDecimal guarantee_fee;
  private Long contractual_doc_id;
  private Long guarantee_id;
  private List<BaseDocumentDto> files;
  private List<MissingDocumentsRequestDto.MissingDocDto> requested_documents;
}

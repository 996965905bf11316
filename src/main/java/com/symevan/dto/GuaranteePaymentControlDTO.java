/*
 * Lombok's @Data gives this mutable DTO getters, setters, equals, hashCode and toString; it
 * carries a guarantee payment's method, amount, mobile number, wallet and proof file.
 */
package com.symevan.dto;

import com.symevan.models.PaymentMethod;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class GuaranteePaymentControlDTO {
  private Long guaranteeId;
  private PaymentMethod paymentMethod;
  private String mobileNumber;
  private BigDecimal amount;
  private String proofFileName;
  private String proofFile;
  private String proofFileType;
  private String wallet;
}

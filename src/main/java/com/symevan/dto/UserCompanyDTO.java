/*
 * Lombok `@Data` holder for a company's registration details, its contact person and a list of
 * `DocumentDTO` attachments.
 */
package com.symevan.dto;

import java.util.List;

import lombok.Data;

@Data
public class UserCompanyDTO {
    private String companyName;
    private String email;
    private String registrationNumber;
    private String address;
    private String businessSector;
    private String nuit;
    private String phone;
    private String contactPersonName;
    private String contactPersonPhone;
    private List<DocumentDTO> documents;
}

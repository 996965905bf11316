/*
 * Lombok `@Data` holder mirroring the `Institution` entity's descriptive fields, with a plain
 * `userId` in place of a `User` reference.
 */
package com.symevan.dto;

import lombok.Data;

@Data
public class InstitutionDTO {
    private Long userId;
    private String name;
    private String institutionType;
    private String email;
    private String nuit;
    private String address;
    private String city;
    private String phone;
    private String sector;
    private String registrationNumber;
}

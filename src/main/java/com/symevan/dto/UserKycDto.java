/*
 * Holds identity verification data in public fields: personal details, parents' names, identity
 * document, location codes and address.
 */
package com.symevan.dto;

import java.time.LocalDate;

public class UserKycDto {

    public String msgId;
    public String fullName;
    public String nuit;
    public Boolean isResident;

    public LocalDate dateOfBirth;
    public String gender;

    public String fatherFullName;
    public String motherFullName;

    public String docType;
    public String docNumber;
    public String countryIsoCode;
    public String localityCode;
    public String hometownCode;

    public String neighborhoodName;
    public String address;
    public String clientNumber;

    /**
     * Front and back document images as raw bytes.
     */
    public byte[] docFrontImg;
    public byte[] docBackImg;

}

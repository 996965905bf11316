/*
 * Maps one identity-verification record to the user_kyc table, holding personal data, identity
 * document details, address codes and the scanned front and back images of the document. It is
 * joined one-to-one to a User through user_id, and this side owns the link. The verified flag
 * starts as false and changes only through setVerified or the full constructor. Unlike
 * UserCompany, the class declares no Bean Validation rules, so its only constraints are the column
 * mappings.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;

@Entity
@Table(name = "user_kyc")
public class UserKyc extends BaseModel {

    /**
     * The database assigns this identity key, so it is null before the first insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "msg_id")
    private String msgId;

    /**
     * The columns marked nullable = false (full name, nuit, residency, birth date, gender,
     * document type and number, country code) are mapped as NOT NULL. No annotation in this class
     * checks them before the entity reaches persistence.
     */
    @Column(name = "full_name", nullable = false)
    private String fullName;

    @Column(nullable = false)
    private String nuit;

    @Column
    private String nuib;

    /**
     * A boxed Boolean, so it can be null in memory even though the column is non-null. The getter
     * name getIsResident gives a bean property named isResident.
     */
    @Column(name = "is_resident", nullable = false)
    private Boolean isResident;

    /**
     * LocalDate maps to a date-only column, with no time or zone part.
     */
    @Column(name = "date_of_birth", nullable = false)
    private LocalDate dateOfBirth;

    @Column(nullable = false)
    private String gender;

    @Column(name = "father_full_name")
    private String fatherFullName;

    @Column(name = "mother_full_name")
    private String motherFullName;

    @Column(name = "doc_type", nullable = false)
    private String docType;

    @Column(name = "doc_number", nullable = false)
    private String docNumber;

    @Column(name = "country_iso_code", nullable = false)
    private String countryIsoCode;

    @Column(name = "locality_code")
    private String localityCode;

    @Column(name = "hometown_code")
    private String hometownCode;

    @Column
    private String city;

    @Column(name = "neighborhood_name")
    private String neighborhoodName;

    @Column
    private String address;

    @Column(name = "client_number")
    private String clientNumber;

    /**
     * Primitive flag that starts as false for new objects. Its getter is isVerified, so the bean
     * property is named verified.
     */
    @Column(name = "verified")
    private boolean verified = false;

    @Lob
    @Column(name = "doc_front_img", columnDefinition = "LONGBLOB")
    private byte[] docFrontImg;

    /**
     * Stored the same way as the front image. Either image may be null because neither column sets
     * nullable = false.
     */
    @Lob
    @Column(name = "doc_back_img", columnDefinition = "LONGBLOB")
    private byte[] docBackImg;

    /**
     * The owning side of a one-to-one with User through the user_id column, so assigning a User
     * here is what writes the link.
     */
    @OneToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * JPA requires this no-argument constructor to create entities when it loads rows.
     */
    public UserKyc() {}

    /**
     * Sets every field in one call and keeps the given image arrays themselves, so later changes
     * the caller makes to those arrays show up in this entity.
     */
    public UserKyc(Long id, String msgId, String fullName, String nuit, String nuib, Boolean isResident, LocalDate dateOfBirth, String gender, String fatherFullName, String motherFullName, String docType, String docNumber, String countryIsoCode, String localityCode, String hometownCode, String city, String neighborhoodName, String address, String clientNumber, boolean verified, byte[] docFrontImg, byte[] docBackImg, User user) {
        this.id = id;
        this.msgId = msgId;
        this.fullName = fullName;
        this.nuit = nuit;
        this.nuib = nuib;
        this.isResident = isResident;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
        this.fatherFullName = fatherFullName;
        this.motherFullName = motherFullName;
        this.docType = docType;
        this.docNumber = docNumber;
        this.countryIsoCode = countryIsoCode;
        this.localityCode = localityCode;
        this.hometownCode = hometownCode;
        this.city = city;
        this.neighborhoodName = neighborhoodName;
        this.address = address;
        this.clientNumber = clientNumber;
        this.verified = verified;
        this.docFrontImg = docFrontImg;
        this.docBackImg = docBackImg;
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNuit() {
        return nuit;
    }

    public String getNuib() {
        return nuib;
    }

    public Boolean getIsResident() {
        return isResident;
    }

    public LocalDate getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getFatherFullName() {
        return fatherFullName;
    }

    public String getMotherFullName() {
        return motherFullName;
    }

    public String getDocType() {
        return docType;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public String getLocalityCode() {
        return localityCode;
    }

    public String getHometownCode() {
        return hometownCode;
    }

    public String getCity() {
        return city;
    }

    public String getNeighborhoodName() {
        return neighborhoodName;
    }

    public String getAddress() {
        return address;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes the entity's image data.
     */
    public byte[] getDocFrontImg() {
        return docFrontImg;
    }

    public byte[] getDocBackImg() {
        return docBackImg;
    }

    public User getUser() {
        return user;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setNuit(String nuit) {
        this.nuit = nuit;
    }

    public void setNuib(String nuib) {
        this.nuib = nuib;
    }

    public void setIsResident(Boolean isResident) {
        this.isResident = isResident;
    }

    public void setDateOfBirth(LocalDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFatherFullName(String fatherFullName) {
        this.fatherFullName = fatherFullName;
    }

    public void setMotherFullName(String motherFullName) {
        this.motherFullName = motherFullName;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public void setLocalityCode(String localityCode) {
        this.localityCode = localityCode;
    }

    public void setHometownCode(String hometownCode) {
        this.hometownCode = hometownCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNeighborhoodName(String neighborhoodName) {
        this.neighborhoodName = neighborhoodName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClientNumber(String clientNumber) {
        this.clientNumber = clientNumber;
    }

    /**
     * Besides the constructor, this is the only way to change the verification flag, and it
     * updates no other field.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setDocFrontImg(byte[] docFrontImg) {
        this.docFrontImg = docFrontImg;
    }

    public void setDocBackImg(byte[] docBackImg) {
        this.docBackImg = docBackImg;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

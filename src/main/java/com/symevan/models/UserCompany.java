/*
 * Maps a company profile, owned by a User, to the user_company table and declares Bean Validation
 * rules on its text fields. The company owns its CompanyDocument rows: they are saved, updated and
 * deleted along with it, while the foreign key lives on the document side. The documents list is
 * also the managed half of a Jackson reference pair, and each document's file property is left out
 * of JSON.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "user_company")
public class UserCompany  extends BaseModel{

    /**
     * Null on new objects. The database assigns it through an identity column at insert, so it can
     * only be read after the insert has been flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @NotBlank
    private String companyName;

    @Pattern(regexp = "\\d{9}", message = "NUIT deve ter exatamente 9 dígitos")
    private String nuit;

    @Column(name = "institution_type", nullable = true)
    private String institutionType;

    @NotBlank
    private String registrationNumber;

    @NotBlank
    private String address;

    /**
     * Only digits are allowed, 8 to 12 of them: 84123456 passes, but +258841234567 fails on the
     * plus sign. As with nuit, null passes.
     */
    @Pattern(regexp = "\\d{8,12}", message = "O número de telefone deve ter entre 8 e 12 dígitos")
    private String phone;

    @Email
    @NotBlank
    private String email;

    @NotBlank
    private String sector;

    @Column
    private String city;

    @Column(name = "contact_person_name")
    private String contactPersonName;

    @Column(name = "contact_person_phone")
    private String contactPersonPhone;

    /**
     * Many companies may point to one user, and the user_id foreign key is written from this side.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * This is the inverse side: rows are linked through each CompanyDocument's company field, so a
     * document added here must also have that field set to this company. Because of orphanRemoval,
     * taking a document out of this list deletes its row at flush.
     */
    @OneToMany(mappedBy = "company", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonManagedReference
    @JsonIgnoreProperties("file")
    private List<CompanyDocument> documents = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getNuit() {
        return nuit;
    }

    public String getInstitutionType() {
        return institutionType;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSector() {
        return sector;
    }

    public String getCity() {
        return city;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public String getContactPersonPhone() {
        return contactPersonPhone;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns the live list, not a copy, so callers change the persisted collection directly.
     */
    public List<CompanyDocument> getDocuments() {
        return documents;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setNuit(String nuit) {
        this.nuit = nuit;
    }

    public void setInstitutionType(String institutionType) {
        this.institutionType = institutionType;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public void setContactPersonPhone(String contactPersonPhone) {
        this.contactPersonPhone = contactPersonPhone;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Stores the caller's list object as it is. When JSON is read through this setter, the file
     * property of each element is ignored, as on the field.
     */
    @JsonIgnoreProperties("file")
    public void setDocuments(List<CompanyDocument> documents) {
        this.documents = documents;
    }

    /**
     * JPA and Jackson use this no-argument constructor to create instances before filling the
     * fields.
     */
    public UserCompany() {
    }

    /**
     * Assigns every field directly with no validation. Passing null for documents replaces the
     * empty default list with null.
     */
    public UserCompany(Long id, String companyName, String nuit, String institutionType, String registrationNumber, String address, String phone, String email, String sector, String city, String contactPersonName, String contactPersonPhone, User user, List<CompanyDocument> documents) {
        this.id = id;
        this.companyName = companyName;
        this.nuit = nuit;
        this.institutionType = institutionType;
        this.registrationNumber = registrationNumber;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.sector = sector;
        this.city = city;
        this.contactPersonName = contactPersonName;
        this.contactPersonPhone = contactPersonPhone;
        this.user = user;
        this.documents = documents;
    }


}

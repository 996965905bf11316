/*
 * Maps a guarantee request to the user_guarantees table and links it to the requesting User, an
 * Institution, the applicant's UserCompany and Documents entities. It tracks a free-form status
 * string that starts as PENDING and a contract-submitted flag, and both change only through
 * setters. Documents are linked in two ways: one file is referenced by this row's guarantee_file
 * column, and a list is owned by each document's guarantees field and is saved and deleted with
 * the guarantee.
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

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "user_guarantees")
public class UserGuarantees extends BaseModel {

    /**
     * The database identity column assigns this on insert, so it is null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "guarantee_type", nullable = false)
    private String guaranteeType;

    @Column(name = "project_name", nullable = false)
    private String projectName;

    /**
     * Mapped as a non-null column of up to 1024 characters, so longer text does not fit the
     * column.
     */
    @Column(nullable = false, length = 1024)
    private String description;

    /**
     * Precision 10 with scale 2 leaves eight digits before the point: 12345678.90 fits, but
     * 123456789.00 does not. The column may be null.
     */
    @Column(name = "guarantee_price", scale = 2, precision = 10)
    private BigDecimal guaranteePrice;

    /**
     * Stored as text, not as a number, so any arithmetic on the duration must parse it first.
     */
    @Column(name = "guarantee_duration_month", nullable = false)
    private String guaranteeDurationMonth;

    @Column(name = "beneficiary_institution")
    private String beneficiaryInstitution;

    @Column(name = "beneficiary_institution_email")
    private String beneficiaryInstitutionEmail;

    /**
     * The field initializer sets PENDING only on objects built with new. Rows loaded from the
     * database take the stored value.
     */
    @Column
    private String status = "PENDING";

    /**
     * The field is primitive, so it can never be null in memory and starts as false.
     */
    @Column(name = "contract_submitted")
    private boolean contractSubmitted = false; // Flag to indicate if contract has been submitted

    @Column(name = "contest_number")
    private String contestNumber; // Contest number

    @Column(name = "guarantee_start_date")
    private LocalDate guaranteeStartDate; // Start date of the guarantee

    @Column(name = "guarantee_end_date")
    private LocalDate guaranteeEndDate; // End date of the guarantee

    @Column(name = "beneficiary_phone")
    private String beneficiaryPhone; // Phone number of the beneficiary

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * A single link to one Documents row through the guarantee_file column, separate from the
     * documents list below. Many guarantees may share the same file row.
     */
    @ManyToOne
    @JoinColumn(name = "guarantee_file")
    private Documents guaranteeFile;

    @ManyToOne
    @JoinColumn(name = "institution_id")
    private Institution institution;

    /**
     * The UserCompany the request is made for, joined through applicants_company_id.
     */
    @ManyToOne
    @JoinColumn(name = "applicants_company_id")
    private UserCompany applicantsCompany;

    @Column(name = "ref")
    private String ref; // Reference for the guarantee

    @Column(name = "insurer_ref")
    private String insurerRef; // INSURER REFERENCE NUMBER

    /**
     * This is the inverse side, keyed by the guarantees field on Documents. Cascade ALL saves and
     * deletes these rows with the guarantee, and orphanRemoval deletes a row once it is dropped
     * from the list. The file property of each element is skipped in JSON.
     */
    @OneToMany(mappedBy = "guarantees", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonManagedReference
    @JsonIgnoreProperties("file")
    private List<Documents> documents = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public String getGuaranteeType() {
        return guaranteeType;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getGuaranteePrice() {
        return guaranteePrice;
    }

    public String getGuaranteeDurationMonth() {
        return guaranteeDurationMonth;
    }

    public String getBeneficiaryInstitution() {
        return beneficiaryInstitution;
    }

    public String getBeneficiaryInstitutionEmail() {
        return beneficiaryInstitutionEmail;
    }

    public String getStatus() {
        return status;
    }

    public boolean isContractSubmitted() {
        return contractSubmitted;
    }

    public String getContestNumber() {
        return contestNumber;
    }

    public LocalDate getGuaranteeStartDate() {
        return guaranteeStartDate;
    }

    public LocalDate getGuaranteeEndDate() {
        return guaranteeEndDate;
    }

    public String getBeneficiaryPhone() {
        return beneficiaryPhone;
    }

    public User getUser() {
        return user;
    }

    public Documents getGuaranteeFile() {
        return guaranteeFile;
    }

    public Institution getInstitution() {
        return institution;
    }

    public UserCompany getApplicantsCompany() {
        return applicantsCompany;
    }

    public String getRef() {
        return ref;
    }

    public String getInsurerRef() {
        return insurerRef;
    }

    /**
     * Returns the live list, not a copy. Edits are persisted on flush as long as each Documents'
     * guarantees field points back to this guarantee.
     */
    public List<Documents> getDocuments() {
        return documents;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setGuaranteeType(String guaranteeType) {
        this.guaranteeType = guaranteeType;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGuaranteePrice(BigDecimal guaranteePrice) {
        this.guaranteePrice = guaranteePrice;
    }

    public void setGuaranteeDurationMonth(String guaranteeDurationMonth) {
        this.guaranteeDurationMonth = guaranteeDurationMonth;
    }

    public void setBeneficiaryInstitution(String beneficiaryInstitution) {
        this.beneficiaryInstitution = beneficiaryInstitution;
    }

    public void setBeneficiaryInstitutionEmail(String beneficiaryInstitutionEmail) {
        this.beneficiaryInstitutionEmail = beneficiaryInstitutionEmail;
    }

    /**
     * Accepts any string, because this class enforces no set of allowed status values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setContractSubmitted(boolean contractSubmitted) {
        this.contractSubmitted = contractSubmitted;
    }

    public void setContestNumber(String contestNumber) {
        this.contestNumber = contestNumber;
    }

    public void setGuaranteeStartDate(LocalDate guaranteeStartDate) {
        this.guaranteeStartDate = guaranteeStartDate;
    }

    public void setGuaranteeEndDate(LocalDate guaranteeEndDate) {
        this.guaranteeEndDate = guaranteeEndDate;
    }

    public void setBeneficiaryPhone(String beneficiaryPhone) {
        this.beneficiaryPhone = beneficiaryPhone;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setGuaranteeFile(Documents guaranteeFile) {
        this.guaranteeFile = guaranteeFile;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }

    public void setApplicantsCompany(UserCompany applicantsCompany) {
        this.applicantsCompany = applicantsCompany;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setInsurerRef(String insurerRef) {
        this.insurerRef = insurerRef;
    }

    /**
     * Replaces the list reference itself rather than changing the contents of the current list.
     */
    @JsonIgnoreProperties("file")
    public void setDocuments(List<Documents> documents) {
        this.documents = documents;
    }
}

/*
 * Records the contractual-document step for one UserGuarantees row: the request type, a fee,
 * review flags, a rejection reason and the uploaded contract files. The files are BaseDocuments
 * rows owned through the contractual_docs_id column in base_documents, and the cascade settings
 * tie their lifecycle to this record. Nothing here moves the flags or checks them against each
 * other; callers set each one through its setter.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "contractual_guarantee_documents")
public class ContractualGuaranteeDocuments extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(name = "request_type")
	private String requestType;
	/**
	 * No precision or scale is declared, so the decimal size comes from the schema generator or
	 * the existing table.
	 */
	@Column(name = "guarantee_fee") // taxa
	private BigDecimal guaranteeFee;
	/**
	 * Three independent primitive flags that start as false; the class accepts any combination,
	 * such as approved and rejected together, so consistency rests with callers.
	 */
	@Column(name = "contractual_doc_submitted")
	private boolean contractualDocSubmitted;
	@Column(name = "contractual_doc_approved")
	private boolean contractualDocApproved;
	@Column(name = "contractual_doc_rejected")
	private boolean contractualDocRejected;
	/**
	 * Free text kept next to the rejected flag; changing the flags does not clear it.
	 */
	@Column(name = "rejection_justification")
	private String rejectionJustification;

	/**
	 * Many review records can point at one guarantee, and the join column is nullable by default.
	 */
	@ManyToOne
	@JoinColumn(name = "guarantee_id")
	private UserGuarantees guarantee;

	/**
	 * Cascade ALL saves and deletes the files with this record, and orphanRemoval deletes a file
	 * row once it leaves the list; the join column is written into base_documents, not this table.
	 * Each element's file property is excluded from JSON.
	 */
	@OneToMany(cascade = jakarta.persistence.CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "contractual_docs_id")
	@JsonIgnoreProperties("file")
	private List<BaseDocuments> contractFiles = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public String getRequestType() {
		return requestType;
	}

	public BigDecimal getGuaranteeFee() {
		return guaranteeFee;
	}

	public boolean isContractualDocSubmitted() {
		return contractualDocSubmitted;
	}

	public boolean isContractualDocApproved() {
		return contractualDocApproved;
	}

	public boolean isContractualDocRejected() {
		return contractualDocRejected;
	}

	public String getRejectionJustification() {
		return rejectionJustification;
	}

	public UserGuarantees getGuarantee() {
		return guarantee;
	}

	public List<BaseDocuments> getContractFiles() {
		return contractFiles;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setRequestType(final String requestType) {
		this.requestType = requestType;
	}

	public void setGuaranteeFee(final BigDecimal guaranteeFee) {
		this.guaranteeFee = guaranteeFee;
	}

	public void setContractualDocSubmitted(final boolean contractualDocSubmitted) {
		this.contractualDocSubmitted = contractualDocSubmitted;
	}

	public void setContractualDocApproved(final boolean contractualDocApproved) {
		this.contractualDocApproved = contractualDocApproved;
	}

	public void setContractualDocRejected(final boolean contractualDocRejected) {
		this.contractualDocRejected = contractualDocRejected;
	}

	public void setRejectionJustification(final String rejectionJustification) {
		this.rejectionJustification = rejectionJustification;
	}

	public void setGuarantee(final UserGuarantees guarantee) {
		this.guarantee = guarantee;
	}

	@JsonIgnoreProperties("file")
	public void setContractFiles(final List<BaseDocuments> contractFiles) {
		this.contractFiles = contractFiles;
	}

	public ContractualGuaranteeDocuments() {
		super();
	}

	/**
	 * Stores the given list directly: passing null leaves contractFiles null instead of the empty
	 * default, and the caller's list is shared rather than copied.
	 */
	public ContractualGuaranteeDocuments(final Long id, final String requestType, final BigDecimal guaranteeFee,
			final boolean contractualDocSubmitted, final boolean contractualDocApproved,
			final boolean contractualDocRejected, final String rejectionJustification,
			final UserGuarantees guarantee, final List<BaseDocuments> contractFiles) {
		super();
		this.id = id;
		this.requestType = requestType;
		this.guaranteeFee = guaranteeFee;
		this.contractualDocSubmitted = contractualDocSubmitted;
		this.contractualDocApproved = contractualDocApproved;
		this.contractualDocRejected = contractualDocRejected;
		this.rejectionJustification = rejectionJustification;
		this.guarantee = guarantee;
		this.contractFiles = contractFiles;
	}


}

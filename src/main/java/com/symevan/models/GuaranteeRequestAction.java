/*
 * Records a requested change to a guarantee, keeping the previous and proposed description, amount
 * and duration side by side with who asked, why, the request type and a status. The guarantee link
 * is mandatory, supporting documents are BaseDocuments rows owned through
 * guarantee_request_action_id, and status starts as PENDING for any newly built object. No method
 * here applies the new values to the guarantee or moves the status; callers do both.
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
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "guarantee_request_action")
public class GuaranteeRequestAction extends BaseModel {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Required by both the validation annotation and a non-null join column, so saving without a
	 * guarantee fails.
	 */
	@NotNull
	@ManyToOne
	@JoinColumn(name = "guarantee_id", nullable = false)
	private UserGuarantees guarantee;
	@Column(name = "requested_by_name")
	private String requestedByName;
	@Column(name = "requested_by_email")
	private String requestedByEmail;
	/**
	 * Description and reason columns allow up to 1024 characters, longer than the default length
	 * used for the other string columns.
	 */
	@Column(name = "new_description", length = 1024)
	private String newDescription;
	@Column(name = "old_description", length = 1024)
	private String oldDescription;
	/**
	 * None of the old or new columns is marked non-null, so a request that changes only the amount
	 * can leave the description and duration pairs empty.
	 */
	@Column(name = "new_amount")
	private BigDecimal newAmount;
	@Column(name = "old_amount")
	private BigDecimal oldAmount;
	/**
	 * Durations are kept as free text, so no unit or format is enforced.
	 */
	@Column(name = "new_duration")
	private String newDuration;
	@Column(name = "old_duration")
	private String oldDuration;
	@Column(name = "request_type")
	private String requestType;
	@Column(name = "reason", length = 1024)
	private String reason;
	/**
	 * Objects built with new, including by JSON readers that omit status, start as PENDING; rows
	 * loaded by JPA take the stored value instead.
	 */
	@Column(name = "status")
	private String status = "PENDING";

	/**
	 * Cascade ALL and orphanRemoval tie each attached document to this request, deleting it when
	 * removed from the list; JSON omits each element's file property.
	 */
	@OneToMany(cascade = jakarta.persistence.CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "guarantee_request_action_id")
	@JsonIgnoreProperties("file")
	private List<BaseDocuments> documents = new ArrayList<>();


	public Long getId() {
		return id;
	}

	public UserGuarantees getGuarantee() {
		return guarantee;
	}

	public String getRequestedByName() {
		return requestedByName;
	}

	public String getRequestedByEmail() {
		return requestedByEmail;
	}

	public String getNewDescription() {
		return newDescription;
	}

	public String getOldDescription() {
		return oldDescription;
	}

	public BigDecimal getNewAmount() {
		return newAmount;
	}

	public BigDecimal getOldAmount() {
		return oldAmount;
	}

	public String getNewDuration() {
		return newDuration;
	}

	public String getOldDuration() {
		return oldDuration;
	}

	public String getRequestType() {
		return requestType;
	}

	public String getReason() {
		return reason;
	}

	public String getStatus() {
		return status;
	}

	public List<BaseDocuments> getDocuments() {
		return documents;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setGuarantee(final UserGuarantees guarantee) {
		this.guarantee = guarantee;
	}

	public void setRequestedByName(final String requestedByName) {
		this.requestedByName = requestedByName;
	}

	public void setRequestedByEmail(final String requestedByEmail) {
		this.requestedByEmail = requestedByEmail;
	}

	public void setNewDescription(final String newDescription) {
		this.newDescription = newDescription;
	}

	public void setOldDescription(final String oldDescription) {
		this.oldDescription = oldDescription;
	}

	public void setNewAmount(final BigDecimal newAmount) {
		this.newAmount = newAmount;
	}

	public void setOldAmount(final BigDecimal oldAmount) {
		this.oldAmount = oldAmount;
	}

	public void setNewDuration(final String newDuration) {
		this.newDuration = newDuration;
	}

	public void setOldDuration(final String oldDuration) {
		this.oldDuration = oldDuration;
	}

	public void setRequestType(final String requestType) {
		this.requestType = requestType;
	}

	public void setReason(final String reason) {
		this.reason = reason;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	@JsonIgnoreProperties("file")
	public void setDocuments(final List<BaseDocuments> documents) {
		this.documents = documents;
	}

}

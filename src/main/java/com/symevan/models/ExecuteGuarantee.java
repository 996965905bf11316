/*
 * Records whether a guarantee has been executed and the email of whoever executed it, in the
 * execute_guarantee table.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "execute_guarantee")
public class ExecuteGuarantee extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(name = "is_executed")
	private boolean isExecuted;
	/**
	 * A plain id in a column named guarantee, not a JPA relation, so no foreign key is mapped and
	 * loading this row never loads the guarantee.
	 */
	@Column(name = "guarantee")
	private Long guaranteeId;
	@Column(name = "executed_by_email")
	private String executedByEmail;

	public Long getId() {
		return id;
	}

	/**
	 * Paired with setExecuted, this makes the bean property name executed rather than isExecuted.
	 */
	public boolean isExecuted() {
		return isExecuted;
	}

	public Long getGuaranteeId() {
		return guaranteeId;
	}

	public String getExecutedByEmail() {
		return executedByEmail;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setExecuted(final boolean isExecuted) {
		this.isExecuted = isExecuted;
	}

	public void setGuaranteeId(final Long guaranteeId) {
		this.guaranteeId = guaranteeId;
	}

	public void setExecutedByEmail(final String executedByEmail) {
		this.executedByEmail = executedByEmail;
	}

}

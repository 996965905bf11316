/*
 * Holds a percentage tax setting for one Institution in institution_settings; unlike the other
 * entities in this package it does not extend BaseModel.
 */
package com.symevan.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;

@Entity
@Table(name = "institution_settings")
public class InstitutionSettings {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "percentual_tax")
	private BigDecimal percentualTax;

	/**
	 * The foreign key institution_id lives in this table and is not declared unique, so the
	 * one-to-one rule rests on the data written.
	 */
	@OneToOne
	@JoinColumn(name = "institution_id")
	private Institution institution;

	public Long getId() {
		return id;
	}

	public BigDecimal getPercentualTax() {
		return percentualTax;
	}

	public Institution getInstitution() {
		return institution;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setPercentualTax(final BigDecimal percentualTax) {
		this.percentualTax = percentualTax;
	}

	public void setInstitution(final Institution institution) {
		this.institution = institution;
	}

}

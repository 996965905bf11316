/*
 * Keeps one counter row per year, keyed by the year itself rather than a generated id, with
 * lastNumber as its current value.
 */
package com.symevan.models;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "kyc_reference_sequence")
public class KycReferenceSequence{

	/**
	 * Not generated, so callers must set the year before persisting; an unset year saves as 0.
	 */
	@Id
	private int year;

	private Long lastNumber;


	public int getYear() {
		return year;
	}

	public Long getLastNumber() {
		return lastNumber;
	}

	public void setYear(final int year) {
		this.year = year;
	}

	public void setLastNumber(final Long lastNumber) {
		this.lastNumber = lastNumber;
	}

	public KycReferenceSequence() {
		super();
	}

	public KycReferenceSequence(final int year, final Long lastNumber) {
		super();
		this.year = year;
		this.lastNumber = lastNumber;
	}

}

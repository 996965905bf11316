/*
 * Creates and checks one-time codes tied to an optional object id, each with an expiry time.
 * create builds a long code plus a redirect base, createCodeOnly builds a short code with no URL,
 * and isValid checks input against the code and the clock.
 */
package com.symevan.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.UUID;

@Entity
@Table(name = "generic_otp")
public class OTPModel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private String code;

	@Column(name = "object_id")
	private Long objectId;

	@Column(nullable = false)
	private LocalDateTime expiresAt;

	@Column
	private String redirectUrlBase;

	@Column
	private String purpose;

	public boolean isExpired() {
		// Uses the local clock; at the exact expiry instant the code still counts as valid.
		return LocalDateTime.now().isAfter(expiresAt);
	}

	public boolean isValid(String inputCode) {
		// A null input fails the equals check and returns false.
		return code.equals(inputCode) && !isExpired();
	}

	public String getFinalUrl() {
		if (redirectUrlBase == null || redirectUrlBase.isEmpty())
			return null;
		// Appends the code as a token parameter, using & when the base already holds a query;
		// since create already ends the base with the code, a base ending in /confirm/ yields
		// /confirm/<code>?token=<code>.
		return redirectUrlBase + (redirectUrlBase.contains("?") ? "&" : "?") + "token=" + code;
	}

	public static OTPModel create(String redirectBaseUrl, int ttlHours, Long objectId) {
		OTPModel otp = new OTPModel();
		// A random UUID without its dashes gives a 32-character hexadecimal code.
		otp.code = UUID.randomUUID().toString().replace("-", "");
		otp.expiresAt = LocalDateTime.now().plusHours(ttlHours);
		otp.redirectUrlBase = redirectBaseUrl + otp.code;
		otp.objectId = objectId;
		return otp;
	}

	public static OTPModel createCodeOnly(int ttlMinutes, Long objectId) {
		OTPModel otp = new OTPModel();
		// Keeps the first 6 hexadecimal characters, 16^6 = 16,777,216 values, so a repeat hits the
		// unique constraint on insert.
		otp.code = UUID.randomUUID().toString().replace("-", "").substring(0, 6);
		otp.expiresAt = LocalDateTime.now().plusMinutes(ttlMinutes);
		otp.objectId = objectId;
		return otp;
	}

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public Long getObjectId() {
		return objectId;
	}

	public LocalDateTime getExpiresAt() {
		return expiresAt;
	}

	public String getRedirectUrlBase() {
		return redirectUrlBase;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setObjectId(final Long objectId) {
		this.objectId = objectId;
	}

	public void setExpiresAt(final LocalDateTime expiresAt) {
		this.expiresAt = expiresAt;
	}

	public void setRedirectUrlBase(final String redirectUrlBase) {
		this.redirectUrlBase = redirectUrlBase;
	}

	public void setPurpose(final String purpose) {
		this.purpose = purpose;
	}


}

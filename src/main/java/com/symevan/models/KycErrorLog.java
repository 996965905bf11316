/*
 * JPA entity recording one error code and description raised for a `UserKyc`, stored in table
 * `kyc_error_log`. It does not extend `BaseModel`, so `created_at` is not stamped by a callback.
 * It must be set through `setCreatedAt` before saving, or the column stays null.
 */
package com.symevan.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

@Entity
@Table(name = "kyc_error_log")
public class KycErrorLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Many log rows may attach to one `UserKyc`; the non-null join column means a log cannot be
     * saved without one.
     */
    @ManyToOne
    @JoinColumn(name = "user_kyc_id", nullable = false)
    private UserKyc userKyc;

    @Column(name = "error_code")
    private String errorCode;

    /**
     * Description column sized to 1024 characters in the mapped schema.
     */
    @Column(name = "error_description", length = 1024)
    private String errorDescription;

    /**
     * Plain mapped column with no `updatable = false`, so a later save may overwrite it.
     */
    @Column(name = "created_at")
    private LocalDateTime createdAt;

    public Long getId() {
        return id;
    }

    public UserKyc getUserKyc() {
        return userKyc;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUserKyc(UserKyc userKyc) {
        this.userKyc = userKyc;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
    }
}

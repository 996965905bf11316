/*
 * JPA entity for a named document still outstanding on a guarantee, stored in table
 * `guarantee_missing_document` with `created_at` from `BaseModel`. Each row belongs to one
 * `UserGuarantees` through a non-null `guarantee_id` foreign key. The `uploaded` flag records
 * whether the file has been supplied; it starts false.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "guarantee_missing_document")
public class GuaranteeMissingDocument extends BaseModel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * `name` is required; `description` may be null.
     */
    @Column(nullable = false)
    private String name;

    /**
     * Column sized to 1024 characters in the mapped schema.
     */
    @Column(length = 1024)
    private String description;

    /**
     * Primitive boolean, so the value is never null and stays false until `setUploaded(true)` is
     * called.
     */
    @Column
    private boolean uploaded = false;

    /**
     * Many rows may point at one guarantee; the join column is non-null, so a row cannot be saved
     * until `setGuarantee` has been called.
     */
    @ManyToOne
    @JoinColumn(name = "guarantee_id", nullable = false)
    private UserGuarantees guarantee;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public UserGuarantees getGuarantee() {
        return guarantee;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setGuarantee(UserGuarantees guarantee) {
        this.guarantee = guarantee;
    }
}

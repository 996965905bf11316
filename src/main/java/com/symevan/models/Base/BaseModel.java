/*
 * Mapped superclass giving each subclass entity a `created_at` column, filled by a JPA pre-persist
 * callback.
 */
package com.symevan.models.Base;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.PrePersist;

import java.time.LocalDateTime;

@MappedSuperclass
public abstract class BaseModel {

    /**
     * `updatable = false` keeps the insert-time value out of later UPDATE statements, and no
     * setter exists.
     */
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    /**
     * Runs before the first insert, stamping the JVM's local time with no zone.
     */
    @PrePersist
    protected void onCreate() {
        this.createdAt = LocalDateTime.now();
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }
}

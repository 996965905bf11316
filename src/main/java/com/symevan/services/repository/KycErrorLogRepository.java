/*
 * Spring Data JPA repository for KycErrorLog; existsByUserKycId checks for a matching row without
 * loading it.
 */
package com.symevan.services.repository;

import com.symevan.models.KycErrorLog;

import org.springframework.data.jpa.repository.JpaRepository;

public interface KycErrorLogRepository extends JpaRepository<KycErrorLog,Long> {
    boolean existsByUserKycId(Long userKycId);
}

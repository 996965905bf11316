/*
 * Spring Data JPA repository for per-year KycReferenceSequence counters;
 * SystemUtils.generateReference reads them by year and saves each increment.
 */
package com.symevan.services.repository;

import com.symevan.models.KycReferenceSequence;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface KycReferenceSequenceRepository extends JpaRepository<KycReferenceSequence, Integer> {
    Optional<KycReferenceSequence> findByYear(int year);
}

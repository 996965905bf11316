/*
 * Spring Data JPA repository for InstitutionSettings, fetched by institution id as an Optional
 * that is empty when none exists.
 */
package com.symevan.services.repository;

import com.symevan.models.InstitutionSettings;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface InstitutionSettingsRepository extends JpaRepository<InstitutionSettings,Long>{
    Optional<InstitutionSettings> findByInstitutionId(Long institutionId);
}

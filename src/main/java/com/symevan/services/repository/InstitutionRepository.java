/*
 * Spring Data JPA repository for Institution; findByUserId returns null when no institution is
 * linked to that user.
 */
package com.symevan.services.repository;

import com.symevan.models.Institution;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface InstitutionRepository extends JpaRepository<Institution, Long> {
    Institution findByUserId(Long id);
}

/*
 * Spring Data JPA repository for UserGuarantees; list lookups return an empty list when nothing
 * matches.
 */
package com.symevan.services.repository;

import com.symevan.models.UserGuarantees;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserGuaranteesRepository  extends JpaRepository<UserGuarantees,Long> {

    List<UserGuarantees> findByUserId(Long userId);

    List<UserGuarantees> findByInstitutionId(Long institutionId);

    /**
     * Highest id first.
     */
    List<UserGuarantees> findByInstitutionIdOrderByIdDesc(Long institutionId);

    List<UserGuarantees> findByApplicantsCompanyId(Long companyId);

    /**
     * Highest id first.
     */
    List<UserGuarantees> findByApplicantsCompanyIdOrderByIdDesc(Long companyId);

    /**
     * Empty Optional when no guarantee has this ref; throws if several do.
     */
    Optional<UserGuarantees> findByRef(String ref);

}

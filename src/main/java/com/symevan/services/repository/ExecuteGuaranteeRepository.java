/*
 * Spring Data JPA repository for ExecuteGuarantee, queried by guarantee id.
 */
package com.symevan.services.repository;

import com.symevan.models.ExecuteGuarantee;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ExecuteGuaranteeRepository  extends JpaRepository<ExecuteGuarantee,Long>{

    /**
     * Returns null if no row has both values.
     */
    ExecuteGuarantee findByGuaranteeIdAndIsExecuted(Long id, boolean isExecuted);

    /**
     * Empty Optional when none matches.
     */
    Optional<ExecuteGuarantee> findByGuaranteeId(Long guaranteeId);
}

/*
 * Spring Data JPA repository for ContractualGuaranteeDocuments, with a derived lookup by guarantee
 * id.
 */
package com.symevan.services.repository;

import com.symevan.models.ContractualGuaranteeDocuments;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ContractualGuaranteeDocumentsRepository extends JpaRepository<ContractualGuaranteeDocuments,Long> {
    /**
     * Returns null when no row matches and throws if several do.
     */
    ContractualGuaranteeDocuments findByGuaranteeId(Long idGarantia);
}

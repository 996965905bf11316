/*
 * Spring Data JPA repository listing GuaranteeMissingDocument rows for a guarantee.
 */
package com.symevan.services.repository;

import com.symevan.models.GuaranteeMissingDocument;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GuaranteeMissingDocumentRepository extends JpaRepository<GuaranteeMissingDocument, Long> {

    /**
     * Returns an empty list, not null, when the guarantee has none.
     */
    List<GuaranteeMissingDocument> findByGuaranteeId(Long id);

}

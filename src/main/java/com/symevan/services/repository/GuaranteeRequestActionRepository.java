/*
 * Spring Data JPA repository for GuaranteeRequestAction, filtered by guarantee id and exact status
 * text.
 */
package com.symevan.services.repository;

import com.symevan.models.GuaranteeRequestAction;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GuaranteeRequestActionRepository extends JpaRepository<GuaranteeRequestAction,Long> {
    List<GuaranteeRequestAction> findByGuaranteeIdAndStatus(Long id, String status);

    /**
     * The underscore pins the path to guarantee.id; returns null when no row matches.
     */
    GuaranteeRequestAction findByGuarantee_IdAndRequestTypeAndStatus(
            Long guaranteeId,
            String requestType,
            String status
    );
}

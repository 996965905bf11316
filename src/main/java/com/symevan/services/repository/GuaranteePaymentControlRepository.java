/*
 * Spring Data JPA repository for GuaranteePaymentControl rows, looked up by guarantee id.
 */
package com.symevan.services.repository;

import com.symevan.models.GuaranteePaymentControl;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GuaranteePaymentControlRepository extends JpaRepository<GuaranteePaymentControl,Long>{
 /**
  * Empty Optional when none matches; throws if several rows share the id.
  */
 Optional<GuaranteePaymentControl> findByGuaranteeId(Long idGarantia);
}

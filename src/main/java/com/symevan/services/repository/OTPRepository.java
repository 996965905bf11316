/*
 * Spring Data JPA repository for OTPModel, looked up by exact code as an Optional.
 */
package com.symevan.services.repository;

import com.symevan.models.OTPModel;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OTPRepository extends JpaRepository<OTPModel,Long>{
   Optional<OTPModel> findByCode(String code);
}

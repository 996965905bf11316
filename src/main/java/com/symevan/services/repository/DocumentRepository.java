/*
 * Spring Data JPA repository for Documents keyed by Long, with only inherited CRUD methods.
 */
package com.symevan.services.repository;

import com.symevan.models.Documents;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DocumentRepository extends JpaRepository<Documents, Long> {
}

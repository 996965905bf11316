/*
 * Spring Data JPA repository giving CompanyDocument entities, keyed by Long, the inherited CRUD,
 * paging and sorting methods.
 */
package com.symevan.services.repository;

import com.symevan.models.CompanyDocument;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyDocumentRepository extends JpaRepository<CompanyDocument, Long> {

}

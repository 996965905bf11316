/*
 * Spring Data JPA repository for BaseDocuments keyed by Long, with only inherited CRUD methods.
 */
package com.symevan.services.repository;

import com.symevan.models.BaseDocuments;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BaseDocumentRepository extends JpaRepository<BaseDocuments, Long> {


}

/*
 * Spring Data JPA repository for UserCompany links; findByUserId returns every link of a user, or
 * an empty list.
 */
package com.symevan.services.repository;

import com.symevan.models.UserCompany;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserCompanyRepository extends JpaRepository<UserCompany, Long> {
    List<UserCompany> findByUserId(Long userId);
}

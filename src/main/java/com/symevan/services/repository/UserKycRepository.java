/*
 * Spring Data JPA repository for UserKyc records.
 */
package com.symevan.services.repository;

import com.symevan.models.UserKyc;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserKycRepository extends JpaRepository<UserKyc, Long> {

    Optional<UserKyc> findByUserId(Long userId);

    /**
     * Rows whose verified is false; null values are not matched.
     */
    List<UserKyc> findByVerifiedFalse();

}

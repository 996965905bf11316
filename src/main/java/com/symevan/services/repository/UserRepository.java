/*
 * Spring Data JPA repository for User, with Optional lookups and existence checks by email or
 * username.
 */
package com.symevan.services.repository;

import com.symevan.models.User;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository  extends JpaRepository<User, Long> {
Optional<User> findByEmail(String email);

    Optional<User> findByUsername(String username);

    /**
     * Checks presence without loading the User.
     */
    boolean existsByEmail(String email);

    boolean existsByUsername(String username);
}

/*
 * Looks up the currently authenticated user by reading the principal from Spring Security's
 * context and loading the matching User from the repository.
 */
package com.symevan.utils;

import com.symevan.models.User;
import com.symevan.services.repository.UserRepository;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class UserUtils {
    private UserRepository userRepository;
    public UserUtils(UserRepository userRepository){
        this.userRepository = userRepository;
    }

    public User getLoggedUser(){
        // Requires an authentication whose principal is the username as a String.
        String username = (String) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        System.out.println("User username " + username);
        // An unknown username throws RuntimeException rather than returning null.
        return this.userRepository.findByUsername(username).orElseThrow(()-> new RuntimeException("User not found"));
    }
}

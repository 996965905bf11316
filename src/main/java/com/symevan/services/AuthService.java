/*
 * Checks an email and password against the stored user and, on success, issues a signed JWT that
 * expires one day later. The token is returned together with a user DTO built from the same user
 * record.
 */
package com.symevan.services;

import com.symevan.dto.AuthResponseDTO;
import com.symevan.dto.UserDto;
import com.symevan.models.User;
import com.symevan.services.repository.UserRepository;
import com.symevan.utils.JwtProvider;

import io.jsonwebtoken.Jwts;

import java.util.Date;
import java.util.Optional;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class AuthService {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; the L suffix makes the product a
     * long.
     */
    private static final long TOKEN_VALIDITY_MS = 24 * 60 * 60 * 1000L;

    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;
    private final JwtProvider jwtProvider;

    public AuthService(UserRepository userRepository, PasswordEncoder passwordEncoder, JwtProvider jwtProvider) {
        this.userRepository = userRepository;
        this.passwordEncoder = passwordEncoder;
        this.jwtProvider = jwtProvider;
    }

    public AuthResponseDTO login(String email, String password) {
        Optional<User> found = userRepository.findByEmail(email);
        // An unknown email, a null password and a wrong password all give the same null result, so
        // callers cannot tell which check failed. The null check comes before matches so the
        // encoder never receives a null password.
        if (found.isEmpty() || password == null || !passwordEncoder.matches(password, found.get().getPassword())) {
            return null;
        }
        User user = found.get();
        // The token's subject is the username, not the email used to log in, and it is signed with
        // the key from JwtProvider.
        String token = Jwts.builder()
                .subject(user.getUsername())
                .issuedAt(new Date())
                .expiration(new Date(System.currentTimeMillis() + TOKEN_VALIDITY_MS))
                .signWith(jwtProvider.getKey())
                .compact();
        return new AuthResponseDTO(token, new UserDto(user));
    }
}

/*
 * Servlet filter, run once per request, that reads a Bearer token from the Authorization header
 * and verifies its signature with the key from `JwtProvider`. When the token is valid, it puts the
 * token's subject into Spring Security's context as an authenticated principal with no
 * authorities. Requests without a token, or with a token that fails parsing, continue down the
 * chain with no authentication set by this filter.
 */
package com.symevan.services.jwt;

import com.symevan.utils.JwtProvider;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class JwtRequestAuth extends OncePerRequestFilter {

    private static final String BEARER = "Bearer ";

    private final JwtProvider jwtProvider;

    public JwtRequestAuth(JwtProvider jwtProvider) {
        this.jwtProvider = jwtProvider;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        // The prefix check is case-sensitive and needs the single space, so `"bearer abc"` or
        // `"Bearer"` alone is ignored.
        if (header != null && header.startsWith(BEARER)) {
            try {
                // `parseSignedClaims` rejects unsigned, tampered or expired tokens with a
                // `JwtException`; only the subject claim is read.
                String username = Jwts.parser()
                        .verifyWith(jwtProvider.getKey())
                        .build()
                        .parseSignedClaims(header.substring(BEARER.length()))
                        .getPayload()
                        .getSubject();
                // A valid token without a subject leaves the context untouched.
                if (username != null) {
                    SecurityContextHolder.getContext().setAuthentication(
                            new UsernamePasswordAuthenticationToken(username, null, List.of()));
                }
            } catch (JwtException | IllegalArgumentException e) {
                // Any parse failure, including an empty token after the prefix
                // (`IllegalArgumentException`), clears the context so no earlier authentication
                // remains for this request.
                SecurityContextHolder.clearContext();
            }
        }
        // Reached in every case, so this filter never blocks a request itself.
        chain.doFilter(request, response);
    }
}

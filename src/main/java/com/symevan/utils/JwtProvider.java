/*
 * Holds the HMAC key used for JWT signing. At startup it loads the key from a Base64 file in the
 * working directory, or, when the file is absent, creates a new HS256 key and saves it there.
 */
package com.symevan.utils;

import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import jakarta.annotation.PostConstruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Base64;

import javax.crypto.SecretKey;

import org.springframework.stereotype.Service;

@Service
public class JwtProvider {
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final String JWT_FILE = "jwt_file.key";
    private SecretKey key;

    public SecretKey getKey() {return key;}

    @PostConstruct
    private void init() {
        try {
            File file = new File(JWT_FILE);
            // Reusing the saved key keeps tokens signed before a restart verifiable.
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    // Only the first line is read; Keys.hmacShaKeyFor rejects keys shorter than
                    // 256 bits.
                    String base64key = reader.readLine();
                    byte[] decodeKey = Base64.getDecoder().decode(base64key);
                    this.key = Keys.hmacShaKeyFor(decodeKey);
                }
            } else {
                this.key = Keys.secretKeyFor(SignatureAlgorithm.HS256);
                try (FileWriter writer = new FileWriter(file)) {
                    String base64Key = Base64.getEncoder().encodeToString(key.getEncoded());
                    writer.write(base64Key);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Ocoreu uma falha ao inicializar o gerenciador de chave JWT", e);
        }
    }
}

/*
 * Pairs a token string with a `UserDto`; `@AllArgsConstructor` builds both in one call.
 */
package com.symevan.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AuthResponseDTO {
    private String token;
    private UserDto user;
}

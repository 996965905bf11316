/*
 * Bundles account details with their identity verification data into one request.
 */
package com.symevan.dto;

public class UserRegistrationRequest {
    public UserDto user;
    public UserKycDto kyc;
}

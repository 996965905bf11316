/*
 * Holds user account fields as public mutable fields, either left empty or copied from a User.
 */
package com.symevan.dto;

import com.symevan.models.User;

public class UserDto {
    public String username;
    public String fullName;
    public String email;
    public String phoneNumber;

    public String permission;

    public String password;

    public UserDto() {}

    /**
     * Copies every field except password, which stays null.
     */
    public UserDto(User user) {
        this.fullName = user.getFullName();
        this.username = user.getUsername();
        this.email = user.getEmail();
        this.permission = user.getPermission();
        this.phoneNumber = user.getPhoneNumber();
    }
}

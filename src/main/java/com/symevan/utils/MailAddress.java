/*
 * Immutable pair of an email address and its display name.
 */
package com.symevan.utils;

public record MailAddress(String email, String name) {}

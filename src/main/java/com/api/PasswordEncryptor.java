package com.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;

/**
 * One-way password hash: SHA-256 of salt + password. The server keeps only this hash
 * (Base64) and compares it at login.
 */
public class PasswordEncryptor {

    public static byte[] hashPassword(String password, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest((salt + password).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

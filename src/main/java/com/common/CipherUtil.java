package com.common;

import android.util.Log;

import com.api.Base64Util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signatures of the face server's queries: HMAC-SHA1 of the query text with the account's AI
 * secret.
 */
public class CipherUtil {
    private static final String ALGORITHM = "HmacSHA1";

    // the HMAC as lowercase hex
    public static String sign(String data, String secret) {
        byte[] mac = hmac(data, secret);
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // the HMAC as Base64 text
    public static String encrypt(String data, String secret) {
        return new String(Base64Util.encode(hmac(data, secret)), StandardCharsets.UTF_8);
    }

    private static byte[] hmac(String data, String secret) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d("dbg..cipher", "hmac failed:" + e.getMessage());
            return new byte[0];
        }
    }
}

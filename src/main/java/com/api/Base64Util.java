package com.api;

import android.util.Base64;

/**
 * Base64 without line breaks, as the server reads it.
 */
public class Base64Util {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}

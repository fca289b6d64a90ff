/*
 * Part of the stand-in for the app's server (test code, see StubServer): the server side of the
 * password scheme. The app sends AES(Base64(SHA-256(password))) for login and registration,
 * AES/CBC with the IV in front, Base64 text, under a key both sides hold (com.api.ApiClient);
 * the server keeps Base64(SHA-256(password)) only.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PasswordCodec {
    private static final String TRANSPORT_KEY = "soliomplus-account-transport-v3";

    private PasswordCodec() {
    }

    // undoes ApiClient.encrypt; null when the text is not a valid encryption
    static String decrypt(String text) {
        try {
            byte[] all = Base64.getDecoder().decode(text);
            if (all.length < 32) {
                return null;
            }
            byte[] key = MessageDigest.getInstance("SHA-256").digest(TRANSPORT_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // the stored form of a plain password: Base64(SHA-256(password)), as PasswordEncryptor with salt ""
    static String hash(String plain) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // true when a decrypted value has the form of a stored hash (Base64 of 32 bytes)
    static boolean isHash(String value) {
        try {
            return value != null && Base64.getDecoder().decode(value).length == 32;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String md5Hex(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers of the sign-in screens.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * The form of the password that leaves the device: an HMAC-SHA256 of it, keyed with a fixed
     * app key, Base64 without line breaks. The same password always gives the same text, so the
     * server can compare it, and the plain password is never sent. Null for a null password.
     */
    public static String encryptPassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("account-password".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(password.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }
}

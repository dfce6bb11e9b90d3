/*
 * Encrypts and decrypts preference values with AES-GCM under a device-local 256-bit key, made and
 * stored through SecretKeyStore the first time one is needed. encryptValue puts a fresh random
 * nonce in front of the ciphertext, and decryptValue splits it off again. Both return null on
 * crypto failure instead of throwing.
 */
package com.server.auditor.ssh.client.crypto;

import android.content.Context;
import android.util.Base64;

import com.server.auditor.ssh.client.app.TermiusStorage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Preference values kept encrypted with this device's local key (SecretKeyStore.KeyType.LOCAL,
 * made at random on first use): AES-GCM, stored as Base64 of the 12-byte nonce and the ciphertext.
 */
public abstract class BaseEncryptedPreferences {

    private static final int NONCE_LENGTH = 12;

    /** The value encrypted for storing. */
    public String encryptValue(String value, Context context) {
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            // A new random nonce for each call, since GCM must never reuse a nonce with the same
            // key.
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits, so the ciphertext is the input length plus 16 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, localKey(), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte value gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            return Base64.encodeToString(ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array(),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Timber.e(e);
            return null;
        }
    }

    /** The stored value decrypted, or null when it was not encrypted with this device's key. */
    public String decryptValue(String value, Context context) {
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            // Too short to hold a nonce and any ciphertext.
            if (data.length <= NONCE_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are read back as the nonce.
            cipher.init(Cipher.DECRYPT_MODE, localKey(), new GCMParameterSpec(128, data, 0, NONCE_LENGTH));
            return new String(cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e);
            return null;
        }
    }

    private static SecretKey localKey() throws GeneralSecurityException {
        SecretKeyStore keyStore = TermiusStorage.getInstance().getKeyStore();
        byte[] key = keyStore.loadKey(SecretKeyStore.KeyType.LOCAL);
        // An empty stored key is taken as none yet, so a new one is made and saved.
        if (key.length == 0) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey made = generator.generateKey();
            keyStore.saveKey(SecretKeyStore.KeyType.LOCAL, made);
            return made;
        }
        return new SecretKeySpec(key, "AES");
    }
}

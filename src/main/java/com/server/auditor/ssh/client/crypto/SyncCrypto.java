package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import com.server.auditor.ssh.client.app.TermiusStorage;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the synced fields with the account's keys (SecretKeyStore's encryption and
 * HMAC keys, made from the password at sign-in), as Base64 text. Null when it cannot.
 */
public class SyncCrypto extends BaseCrypto {

    private final SecretKey key;
    private final SecretKey hmacKey;

    public SyncCrypto() {
        SecretKeyStore keyStore = TermiusStorage.getInstance().getKeyStore();
        key = toKey(keyStore.loadKey(SecretKeyStore.KeyType.ENCRIPTION));
        hmacKey = toKey(keyStore.loadKey(SecretKeyStore.KeyType.HMAC));
    }

    private static SecretKey toKey(byte[] bytes) {
        return bytes.length == 0 ? null : new SecretKeySpec(bytes, "AES");
    }

    @Override
    public String encryptString(String plainText) {
        if (key == null || hmacKey == null) {
            return null;
        }
        return Base64.encodeToString(encrypt(plainText, key, hmacKey), Base64.NO_WRAP);
    }

    @Override
    public String decryptString(String cipherText) {
        if (key == null || hmacKey == null) {
            return null;
        }
        try {
            return decrypt(Base64.decode(cipherText, Base64.NO_WRAP), key, hmacKey);
        } catch (IllegalArgumentException notBase64) {
            return null;
        }
    }
}

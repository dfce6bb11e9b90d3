package org.cryptonode.jncryptor;

import javax.crypto.SecretKey;

/**
 * Replacement of JNCryptor's PasswordKey (the served 1.2.0 does not fit: the app builds a
 * PasswordKey): a key derived from a password, kept with the salt it was derived with, so the
 * salt can be written into the data.
 */
public class PasswordKey {

    private final SecretKey key;
    private final byte[] salt;

    public PasswordKey(SecretKey key, byte[] salt) {
        this.key = key;
        this.salt = salt.clone();
    }

    public SecretKey getKey() {
        return key;
    }

    public byte[] getSalt() {
        return salt.clone();
    }
}

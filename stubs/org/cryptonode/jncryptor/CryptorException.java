package org.cryptonode.jncryptor;

/**
 * Replacement of JNCryptor's exception (the served 1.2.0 does not fit: the app builds a
 * PasswordKey): an encryption or decryption that failed.
 */
public class CryptorException extends Exception {

    public CryptorException(String message) {
        super(message);
    }

    public CryptorException(String message, Throwable cause) {
        super(message, cause);
    }
}

package org.cryptonode.jncryptor;

/**
 * Replacement of JNCryptor's exception (the library is not served): an encryption or decryption
 * that failed.
 */
public class CryptorException extends Exception {

    public CryptorException(String message) {
        super(message);
    }

    public CryptorException(String message, Throwable cause) {
        super(message, cause);
    }
}

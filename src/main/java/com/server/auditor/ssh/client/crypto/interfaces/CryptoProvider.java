package com.server.auditor.ssh.client.crypto.interfaces;

/** Encrypts and decrypts the text of synced fields; null means the operation failed. */
public interface CryptoProvider {
    String encryptString(String plainText);

    String decryptString(String cipherText);
}

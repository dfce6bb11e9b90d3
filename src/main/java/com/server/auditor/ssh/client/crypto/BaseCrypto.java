/*
 * Provides shared AES-256 string and byte encryption for CryptoProvider implementations through
 * JNCryptor. Each call uses the given key and HMAC key together with the encryption and HMAC salts
 * from TermiusStorage. encrypt converts the string to bytes and delegates to encryptBytes, which
 * wraps each key with its Base64-decoded salt. decrypt logs any failure and returns null, while
 * encrypt logs a failure and rethrows it as a NullPointerException.
 */
package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.interfaces.CryptoProvider;

import javax.crypto.SecretKey;

import org.apache.commons.lang3.Validate;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.PasswordKey;

public abstract class BaseCrypto implements CryptoProvider {

    protected final AES256JNCryptor cipher = new AES256JNCryptor();

    /**
     * Only key is null-checked; hmacKey is passed through as given. Any exception from the cipher
     * is logged and gives null, and decrypted bytes are turned into a String with the platform
     * default charset.
     */
    protected String decrypt(byte[] data, SecretKey key, SecretKey hmacKey) throws NullPointerException {
        Validate.notNull(key, "Secret Key is null");
        try {
            byte[] byteResult = cipher.decryptData(data, key, hmacKey);
            return new String(byteResult);
        } catch (Exception e) {
            ErrorReporter.getInstance().getLogger().logException(e, "Decrypt String");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * data is a Base64 salt string; its decoded bytes become the salt paired with key in the
     * PasswordKey.
     */
    protected final PasswordKey createEncryptedData(SecretKey key, String data) {
        byte[] tmp = Base64.decode(data, Base64.NO_WRAP);
        return new PasswordKey(key, tmp);
    }

    public byte[] encrypt(String data, SecretKey key, SecretKey hmacKey) {
        Validate.notNull(key, "Secret Key is null");
        Validate.notNull(hmacKey, "Secret HmacKey is null");

        byte[] byteRawData = data.getBytes();
        try {
            return encryptBytes(byteRawData, key, hmacKey);
        } catch (CryptorException e) {
            ErrorReporter.getInstance().getLogger().logException(e);
            e.printStackTrace();
            // Callers see every cryptor failure as a NullPointerException carrying the original
            // message.
            throw new NullPointerException(e.getMessage());
        }
    }

    protected byte[] encryptBytes(byte[] bytes, SecretKey key, SecretKey hmacKey) throws CryptorException {
        try {
            // The encryption key is paired with the encryption salt and the HMAC key with the HMAC
            // salt, in the argument order encryptData expects.
            final PasswordKey ivKey = createEncryptedData(key, TermiusStorage.getInstance().getEncryptionSalt());
            final PasswordKey saltKey = createEncryptedData(hmacKey, TermiusStorage.getInstance().getHmacSalt());
            return cipher.encryptData(bytes, ivKey, saltKey);
        } catch (CryptorException e) {
            throw new CryptorException("Failed to generate ciphertext.", e);
        }
    }
}

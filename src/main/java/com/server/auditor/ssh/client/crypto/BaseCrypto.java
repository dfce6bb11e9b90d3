package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.interfaces.CryptoProvider;

import javax.crypto.SecretKey;

import k.c.a.b_2;
import k.c.a.e_2;
import k.c.a.i_2;

/**
 * Shared string encryption. Both directions use the platform default charset, so text round-trips
 * only on matching platforms.
 */
public abstract class BaseCrypto implements CryptoProvider {

    protected final b_2 cipher = new b_2();

    /**
     * Any failure is logged and yields null, so callers must treat null as a failed decryption.
     */
    protected String decrypt(byte[] data, SecretKey key, SecretKey hmacKey) throws NullPointerException {
        k.a.a.d.g_2.a(key, "Secret Key is null");
        try {
            byte[] byteResult = cipher.a(data, key, hmacKey);
            return new String(byteResult);
        } catch (Exception e) {
            ErrorReporter.getInstance().getLogger().logException(e, "Decrypt String");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The data string must be Base64 without line breaks.
     */
    protected final i_2 createEncryptedData(SecretKey key, String data) {
        byte[] tmp = Base64.decode(data, Base64.NO_WRAP);
        return new i_2(key, tmp);
    }

    /**
     * Encryption failures are rethrown as NullPointerException carrying the original message.
     */
    public byte[] encrypt(String data, SecretKey key, SecretKey hmacKey) {
        k.a.a.d.g_2.a(key, "Secret Key is null");
        k.a.a.d.g_2.a(hmacKey, "Secret HmacKey is null");

        byte[] byteRawData = data.getBytes();
        try {
            return encryptBytes(byteRawData, key, hmacKey);
        } catch (e_2 e) {
            ErrorReporter.getInstance().getLogger().logException(e);
            e.printStackTrace();
            throw new NullPointerException(e.getMessage());
        }
    }

    /**
     * Both salts are read from storage on every call and must be stored as Base64.
     */
    protected byte[] encryptBytes(byte[] bytes, SecretKey key, SecretKey hmacKey) throws e_2 {
        try {
            final i_2 ivKey = createEncryptedData(key, TermiusStorage.getInstance().getEncryptionSalt());
            final i_2 saltKey = createEncryptedData(hmacKey, TermiusStorage.getInstance().getHmacSalt());
            return cipher.a(bytes, ivKey, saltKey);
        } catch (e_2 e) {
            throw new e_2("Failed to generate ciphertext.", e);
        }
    }
}

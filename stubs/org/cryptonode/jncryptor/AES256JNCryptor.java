package org.cryptonode.jncryptor;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of JNCryptor's AES256JNCryptor (the served 1.2.0 does not fit: the app builds a
 * PasswordKey), written with javax.crypto for the two calls the app makes. The data is the
 * RNCryptor version 3 layout: version 3, an options byte (1 when the keys came from a password,
 * then the 8-byte encryption and HMAC salts), a 16-byte IV, the AES-256-CBC (PKCS#7) ciphertext
 * and an HMAC-SHA256 of all the bytes before it.
 */
public class AES256JNCryptor {

    private static final int VERSION = 3;
    private static final int OPTION_PASSWORD = 1;
    private static final int SALT_LENGTH = 8;
    private static final int IV_LENGTH = 16;
    private static final int HMAC_LENGTH = 32;

    private final SecureRandom random = new SecureRandom();

    /** Encrypts with keys derived from a password; their salts go into the header. */
    public byte[] encryptData(byte[] plaintext, PasswordKey encryptionKey, PasswordKey hmacKey)
            throws CryptorException {
        byte[] encryptionSalt = encryptionKey.getSalt();
        byte[] hmacSalt = hmacKey.getSalt();
        if (encryptionSalt.length != SALT_LENGTH || hmacSalt.length != SALT_LENGTH) {
            throw new CryptorException("Salts must be " + SALT_LENGTH + " bytes long.");
        }
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(VERSION);
            out.write(OPTION_PASSWORD);
            out.write(encryptionSalt);
            out.write(hmacSalt);
            out.write(iv);
            out.write(cipher(Cipher.ENCRYPT_MODE, encryptionKey.getKey(), iv).doFinal(plaintext));
            byte[] body = out.toByteArray();
            out.write(hmac(hmacKey.getKey(), body, body.length));
            return out.toByteArray();
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new CryptorException("Failed to encrypt the data.", e);
        }
    }

    /** Decrypts data in either layout (password or key) once its HMAC matches. */
    public byte[] decryptData(byte[] data, SecretKey decryptionKey, SecretKey hmacKey) throws CryptorException {
        if (data == null || data.length < 2 || data[0] != VERSION) {
            throw new CryptorException("Unsupported data version.");
        }
        int headerLength = 2 + (data[1] == OPTION_PASSWORD ? 2 * SALT_LENGTH : 0);
        if (data[1] != 0 && data[1] != OPTION_PASSWORD || data.length < headerLength + IV_LENGTH + HMAC_LENGTH) {
            throw new CryptorException("Malformed data.");
        }
        int macStart = data.length - HMAC_LENGTH;
        try {
            byte[] expected = hmac(hmacKey, data, macStart);
            if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(data, macStart, data.length))) {
                throw new CryptorException("Unable to verify the HMAC.");
            }
            byte[] iv = Arrays.copyOfRange(data, headerLength, headerLength + IV_LENGTH);
            int start = headerLength + IV_LENGTH;
            return cipher(Cipher.DECRYPT_MODE, decryptionKey, iv).doFinal(data, start, macStart - start);
        } catch (GeneralSecurityException e) {
            throw new CryptorException("Failed to decrypt the data.", e);
        }
    }

    private static Cipher cipher(int mode, SecretKey key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getEncoded(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] hmac(SecretKey key, byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getEncoded(), "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }
}

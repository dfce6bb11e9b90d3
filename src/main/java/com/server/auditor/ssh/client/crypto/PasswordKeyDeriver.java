/*
 * Derives AES SecretKeys from a password with PBKDF2-HMAC-SHA1, 10000 iterations and a 256-bit
 * output, on an AsyncTask. The salt is the local, HMAC or encryption salt from TermiusStorage,
 * depending on which method is called. deriveKeyFromPassword blocks until the key is ready and
 * returns it. The three derive*Key methods return at once and deliver the key to the callback, so
 * setCallback must be called before them. Any derivation failure produces a null key.
 */
package com.server.auditor.ssh.client.crypto;

import android.os.AsyncTask;
import android.util.Base64;

import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.interfaces.KeyCallback;

import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordKeyDeriver {

    /**
     * The callback is read when the task finishes. A key derived while it is null is dropped, and
     * with several tasks running each result reaches whichever callback is set at that moment.
     */
    private KeyCallback callback;
    /**
     * args[0] is the password and args[1] a Base64 salt string.
     */
    private final class KeyDerivationTask extends AsyncTask<String, Void, SecretKey> {
        @Override
        protected SecretKey doInBackground(String... args) {
            return deriveKey(args[0], args[1]);
        }

        @Override
        protected void onPostExecute(SecretKey result) {
            if (callback != null) {
                callback.onKeyDerived(result);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * The salt is decoded with Base64.DEFAULT, and any exception during derivation is logged and
     * gives null.
     */
    private SecretKey deriveKey(String password, String salt) {
        SecretKey keyBase = null;

        try {
            keyBase = deriveKeyPbkdf2(password.toCharArray(), Base64.decode(salt, Base64.DEFAULT));
        } catch (Exception e) {
            ErrorReporter.getInstance().getLogger().logException(e, "initEncryption");
            e.printStackTrace();
        }

        return keyBase;
    }

    private SecretKey deriveKeyPbkdf2(char[] password, byte[] salt) throws Exception {
        try {
            // The platform PBKDF2 is tried first; a GeneralSecurityException falls through to the
            // Bouncy Castle generator with the same salt, iteration count and key length.
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(password, salt, 10000, 256);

            final SecretKey secretKey = factory.generateSecret(spec);
            // The derived bytes are rewrapped as an AES key so they can be used by the cipher.
            return new SecretKeySpec(secretKey.getEncoded(), "AES");
        } catch (GeneralSecurityException e){
            e.printStackTrace();
        }

        // Fallback PBKDF2 implementation when the platform one is unavailable
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
        // The password chars are converted to UTF-8 bytes, and 256 bits gives a 32-byte key.
        generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), salt, 10000);
        byte[] derived = ((KeyParameter) generator.generateDerivedParameters(256)).getKey();
        return new SecretKeySpec(derived, "AES");
    }

    /**
     * get() blocks the calling thread until the task ends. Interruption or an execution failure is
     * logged and returns null. If a callback is set, onPostExecute still invokes it as well.
     */
    public SecretKey deriveKeyFromPassword(String password) {
        KeyDerivationTask task = new KeyDerivationTask();
        // The stored local salt is raw bytes, so it is re-encoded to Base64 (flag 0 is DEFAULT)
        // because the task expects a Base64 string.
        final String salt = Base64.encodeToString(TermiusStorage.getInstance().getLocalSalt(), 0);

        SecretKey result = null;

        try {
            result = task.execute(password, salt).get();
        } catch (InterruptedException e) {
            ErrorReporter.getInstance().getLogger().logException(e);
            Timber.e(e);
        } catch (ExecutionException e) {
            ErrorReporter.getInstance().getLogger().logException(e);
            Timber.e(e);
        }

        return result;
    }

    /**
     * An empty array returns null. Any exception from SecretKeySpec is printed and also yields
     * null.
     */
    public SecretKey toSecretKey(byte[] key) {
        if (key.length == 0) {
            return null;
        }
        SecretKeySpec sks = null;
        try {
            sks = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sks;
    }

    public void setCallback(KeyCallback callback) {
        this.callback = callback;
    }

    public void deriveEncryptionKey(String password) {
        // The HMAC salt is already stored as a Base64 string and is passed through unchanged.
        final String salt = TermiusStorage.getInstance().getHmacSalt();

        KeyDerivationTask task = new KeyDerivationTask();
        task.execute(password, salt);
    }

    public void deriveSaltedKey(String password) {
        final String salt = Base64.encodeToString(TermiusStorage.getInstance().getLocalSalt(), 0);

        KeyDerivationTask task = new KeyDerivationTask();
        task.execute(password, salt);
    }

    public void deriveIvKey(String password) {
        // The stored encryption salt is used as the PBKDF2 salt here.
        final String iv = TermiusStorage.getInstance().getEncryptionSalt();

        KeyDerivationTask task = new KeyDerivationTask();
        task.execute(password, iv);
    }
}

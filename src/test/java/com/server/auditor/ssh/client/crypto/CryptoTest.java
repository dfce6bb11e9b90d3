/*
 * Tests encryption with keys derived from passwords. Before each test, fixed salts are stored and
 * two keys are derived; a small BaseCrypto subclass then wraps encrypt and decrypt in Base64. The
 * tests cover the key round trip and its rejection of a wrong key or changed data, then
 * EncryptedFieldProcessor on @Encrypted fields, then EncryptedPreferences stored under the key
 * name plus "encryption".
 */
package com.server.auditor.ssh.client.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.SecretKey;

/** Keys derived from a password encrypt and decrypt the account's secrets. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    /** A synced model with one encrypted field. */
    public static class Secret {
        /**
         * Only this field is processed; label must come back untouched.
         */
        @Encrypted
        public String password;
        public String label;
    }

    private SecretKey key;
    private SecretKey hmacKey;

    private BaseCrypto crypto(SecretKey key, SecretKey hmacKey) {
        return new BaseCrypto() {
            @Override
            public String encryptString(String plainText) {
                // NO_WRAP keeps the Base64 text on one line, as decode expects here.
                return Base64.encodeToString(encrypt(plainText, key, hmacKey), Base64.NO_WRAP);
            }

            @Override
            public String decryptString(String cipherText) {
                return decrypt(Base64.decode(cipherText, Base64.NO_WRAP), key, hmacKey);
            }
        };
    }

    @Before
    public void deriveKeys() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        // Salts go into storage before any key is derived.
        storage.putBytes("api_salt", new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        storage.putBytes("api_hmac_salt", new byte[]{8, 7, 6, 5, 4, 3, 2, 1});
        PasswordKeyDeriver deriver = new PasswordKeyDeriver();
        key = deriver.deriveKeyFromPassword("correct horse");
        hmacKey = deriver.deriveKeyFromPassword("battery staple");
    }

    @Test
    public void passwordKeysRoundTripAndRejectOtherKeys() {
        assertEquals(32, key.getEncoded().length);
        // The same password derives the same 32-byte key a second time.
        assertArrayEquals(key.getEncoded(), new PasswordKeyDeriver().deriveKeyFromPassword("correct horse").getEncoded());

        byte[] data = crypto(key, hmacKey).encrypt("s3cret pass", key, hmacKey);
        assertEquals(3, data[0]);
        assertEquals("s3cret pass", crypto(key, hmacKey).decrypt(data, key, hmacKey));
        // A wrong HMAC key yields null, not an exception.
        assertNull(crypto(key, key).decrypt(data, key, key));
        // Flipping one bit in the middle of the data must also make decryption return null.
        data[data.length / 2] ^= 1;
        assertNull(crypto(key, hmacKey).decrypt(data, key, hmacKey));
    }

    @Test
    public void encryptedFieldsRoundTrip() {
        Secret secret = new Secret();
        secret.password = "hunter2";
        secret.label = "db";
        EncryptedFieldProcessor processor = new EncryptedFieldProcessor(crypto(key, hmacKey));

        processor.encryptFields(secret, Secret.class);
        assertNotEquals("hunter2", secret.password);
        assertEquals("db", secret.label);
        processor.decryptFields(secret, Secret.class);
        assertEquals("hunter2", secret.password);

        secret.password = "bm55WUThB4C1mDMcDP==";
        // Text that encryptString did not produce fails to decrypt, and decryptFields then returns
        // null.
        assertNull(new EncryptedFieldProcessor(crypto(key, hmacKey)).decryptFields(secret, Secret.class));
    }

    @Test
    public void encryptedPreferenceIsReadBackAndRemoved() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        String stored = preferences.encryptValue("token-123", context);
        // Stored under "token" plus "encryption", which getDecryptedString("token") reads back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tokenencryption", stored).commit();

        assertNotEquals("token-123", stored);
        assertEquals("token-123", preferences.getDecryptedString("token", null));
        // Removing returns true, and afterwards the default null comes back.
        assertTrue(preferences.removeValue("token"));
        assertNull(preferences.getDecryptedString("token", null));
    }
}

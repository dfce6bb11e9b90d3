/*
 * Persists three secret keys as their encoded bytes in a KeyValueStorage, each KeyType under a
 * fixed storage name from keyNames. loadKey returns the storage's default bytes for a key that was
 * never saved. hasKeys checks ENCRIPTION and HMAC only, so a LOCAL key alone does not count.
 */
package com.server.auditor.ssh.client.crypto;

import java.util.EnumMap;
import java.util.Map;

import javax.crypto.SecretKey;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

public class SecretKeyStore {

    public static enum KeyType {
        LOCAL,
        ENCRIPTION,
        HMAC
    }

    private static final Map<KeyType, String> keyNames = new EnumMap<KeyType, String>(KeyType.class);

    static {
        keyNames.put(KeyType.LOCAL, "local_secret_key");
        keyNames.put(KeyType.ENCRIPTION, "remote_secret_key");
        keyNames.put(KeyType.HMAC, "remote_hmac_secret_key");
    }

    private KeyValueStorage storage;

    public SecretKeyStore(KeyValueStorage storage) {
        this.storage = storage;
    }

    /**
     * A null key is ignored, so an earlier saved value under that name stays in place.
     */
    public void saveKey(KeyType type, SecretKey key) {
        String name = keyNames.get(type);
        if (name == null || key == null) {
            return;
        }

        storage.putBytes(name, key.getEncoded());
    }

    /**
     * True only when both the ENCRIPTION and HMAC keys load as non-empty byte arrays.
     */
    public boolean hasKeys() {
        return loadKey(KeyType.ENCRIPTION).length > 0 && loadKey(KeyType.HMAC).length > 0;
    }

    public byte[] loadKey(KeyType type) {
        String name = keyNames.get(type);
        if(name == null) {
            return new byte[0];
        }

        return storage.getBytes(name, "".getBytes());
    }

    public void deleteKey(KeyType type) {
        String name = keyNames.get(type);
        if(name == null) {
            return;
        }

        // Removes the entry through the underlying preferences; apply() writes asynchronously.
        storage.getPreferences().edit().remove(name).apply();
    }
}

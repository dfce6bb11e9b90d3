package com.server.auditor.ssh.client.crypto.storage;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Byte values by name, for secrets such as the app-lock codes: each value is kept Base64-encoded
 * in the preferences store it is made with, apart from the app's settings.
 */
public class KeyValueStorage {

    private final SharedPreferences store;

    public KeyValueStorage(SharedPreferences store) {
        this.store = store;
    }

    /** The bytes under the name, or defValue when there are none. */
    public byte[] getBytes(String name, byte[] defValue) {
        String value = store.getString(name, null);
        return value != null ? Base64.decode(value, Base64.NO_WRAP) : defValue;
    }

    public void putBytes(String name, byte[] value) {
        store.edit().putString(name, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    public void delete(String name) {
        store.edit().remove(name).apply();
    }
}

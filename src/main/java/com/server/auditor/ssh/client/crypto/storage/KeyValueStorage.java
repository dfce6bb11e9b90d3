package com.server.auditor.ssh.client.crypto.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The store of the account's secrets (keys, salts, the API token): byte values kept Base64 in a
 * private preferences file of their own, apart from the settings.
 */
public class KeyValueStorage {
    private final SharedPreferences preferences;

    public KeyValueStorage(Context context) {
        preferences = context.getSharedPreferences("key_value_storage", Context.MODE_PRIVATE);
    }

    public void putBytes(String key, byte[] value) {
        preferences.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    /** The value stored under key, or defaultValue when there is none. */
    public byte[] getBytes(String key, byte[] defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Base64.decode(value, Base64.NO_WRAP);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}

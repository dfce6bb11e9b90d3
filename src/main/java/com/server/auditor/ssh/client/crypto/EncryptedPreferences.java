/*
 * Reads and removes encrypted strings in the default SharedPreferences. Each value is stored under
 * its key with "encryption" appended and decrypted by the inherited decryptValue.
 */
package com.server.auditor.ssh.client.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class EncryptedPreferences extends BaseEncryptedPreferences {

    private SharedPreferences preferences;
    private Context context;

    public EncryptedPreferences(Context c) {
        context = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A null or empty value is returned without decryption. Otherwise the value is decrypted, and
     * that includes a non-empty defValue returned for a missing key. For example, key "pin" is
     * read from "pinencryption".
     */
    public String getDecryptedString(String key, String defValue) {
        String value = preferences.getString(key + "encryption", defValue);
        if (TextUtils.isEmpty(value)) {
            return value;
        } else {
            return decryptValue(value, context);
        }
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    public boolean removeValue(String key) {
        return preferences.edit().remove(key + "encryption").commit();
    }
}

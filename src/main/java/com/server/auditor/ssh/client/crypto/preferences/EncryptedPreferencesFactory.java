/*
 * Wraps the default SharedPreferences so that text values are stored encrypted under the key with
 * "encryption" appended. Reads of text go through EncryptedPreferences; other value types are
 * written unchanged through the wrapping editor. Both the wrapper and its editor share the one
 * store and cipher made in create.
 */
package com.server.auditor.ssh.client.crypto.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.crypto.EncryptedPreferences;

import java.util.Set;

/**
 * The default preferences with their text values encrypted with this device's local key, stored
 * under the key with "encryption" appended, as EncryptedPreferences reads them.
 */
public class EncryptedPreferencesFactory {

    public AppPreferences create(Context context) {
        SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
        EncryptedPreferences cipher = new EncryptedPreferences(context);
        return new AppPreferences(store) {
            @Override
            public String getString(String key, String defValue) {
                // A null from the cipher, for a missing or undecryptable value, falls back to
                // defValue.
                String value = cipher.getDecryptedString(key, null);
                return value == null ? defValue : value;
            }

            @Override
            public boolean contains(String key) {
                // Counts a key as present whether it is stored in encrypted or in plain form.
                return store.contains(key + "encryption") || store.contains(key);
            }

            @Override
            public Editor edit() {
                // Each edit wraps a fresh editor of the same store, so text written through it is
                // encrypted.
                return new EncryptingEditor(store.edit(), cipher, context);
            }
        };
    }

    /** Writes text values encrypted; other values as they are. */
    private static final class EncryptingEditor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor editor;
        private final EncryptedPreferences cipher;
        private final Context context;

        EncryptingEditor(SharedPreferences.Editor editor, EncryptedPreferences cipher, Context context) {
            this.editor = editor;
            this.cipher = cipher;
            this.context = context;
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            // A null value is passed as null, which SharedPreferences treats as removing the
            // encrypted entry.
            editor.putString(key + "encryption", value == null ? null : cipher.encryptValue(value, context));
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            // Removes both the encrypted and the plain form, so contains no longer finds the key.
            editor.remove(key + "encryption").remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            // Only putString encrypts; string sets and numbers are stored as given under the plain
            // key.
            editor.putStringSet(key, values);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Writes the encrypted and plain changes in one commit, like apply below.
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}

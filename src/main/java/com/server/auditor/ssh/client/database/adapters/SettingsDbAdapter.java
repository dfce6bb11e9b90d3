package com.server.auditor.ssh.client.database.adapters;

import android.content.SharedPreferences;

/**
 * The app settings as the sync sends them: marking them failed makes the next sync send them
 * again.
 */
public class SettingsDbAdapter {

    private final SharedPreferences preferences;

    public SettingsDbAdapter(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void markTableAsUpdateFailed() {
        preferences.edit().putBoolean("settings_update_failed", true).apply();
    }
}

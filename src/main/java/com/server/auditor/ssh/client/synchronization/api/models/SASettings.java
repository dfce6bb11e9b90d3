package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings (the default preferences, key to value) as they are sent to the account.
 */
public class SASettings {
    private final Map<String, Object> settings = new HashMap<>();

    public SASettings(Context context) {
        settings.putAll(PreferenceManager.getDefaultSharedPreferences(context).getAll());
    }

    public Map<String, Object> getSettings() {
        return settings;
    }
}

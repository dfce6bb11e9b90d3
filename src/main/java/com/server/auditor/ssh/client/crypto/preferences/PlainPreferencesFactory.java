package com.server.auditor.ssh.client.crypto.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.AppPreferences;

/** The app's settings as they are stored: the default preferences. */
public class PlainPreferencesFactory {
    public AppPreferences create(Context context) {
        return new AppPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }
}

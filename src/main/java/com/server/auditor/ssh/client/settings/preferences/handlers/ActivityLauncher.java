package com.server.auditor.ssh.client.settings.preferences.handlers;

import android.content.Intent;

import com.server.auditor.ssh.client.settings.preferences.SecurityPreferences;

/**
 * The settings handlers' way to start a screen for a result: launches go to the host's Callback,
 * so the result comes back to the host that forwards it to the handler.
 */
public class ActivityLauncher implements SecurityPreferences.IntentLauncher {

    /** Starts a screen for a result, as a fragment or an activity does. */
    public interface Callback {
        void startActivityForResult(Intent intent, int requestCode);
    }

    private final Callback callback;

    public ActivityLauncher(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void launch(Intent intent, int requestCode) {
        callback.startActivityForResult(intent, requestCode);
    }
}

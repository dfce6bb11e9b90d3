package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onSwitchToPin once the screen launched for it answers RESULT_OK. */
class ResetPinCallback implements Runnable {
    private final SecurityPreferences preferences;

    ResetPinCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onSwitchToPin();
    }
}

package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onPinEnabled once the screen launched for it answers RESULT_OK. */
class SetPinCallback implements Runnable {
    private final SecurityPreferences preferences;

    SetPinCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onPinEnabled();
    }
}

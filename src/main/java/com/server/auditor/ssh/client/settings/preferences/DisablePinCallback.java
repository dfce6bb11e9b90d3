package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onSetLockPattern once the screen launched for it answers RESULT_OK. */
class DisablePinCallback implements Runnable {
    private final SecurityPreferences preferences;

    DisablePinCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onSetLockPattern();
    }
}

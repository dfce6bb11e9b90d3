package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onLockPatternChangeRequested once the screen launched for it answers RESULT_OK. */
class ConfirmPinCallback implements Runnable {
    private final SecurityPreferences preferences;

    ConfirmPinCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onLockPatternChangeRequested();
    }
}

package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onSwitchToLockPattern once the screen launched for it answers RESULT_OK. */
class ConfirmLockPatternCallback implements Runnable {
    private final SecurityPreferences preferences;

    ConfirmLockPatternCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onSwitchToLockPattern();
    }
}

package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onLockPatternEnabled once the screen launched for it answers RESULT_OK. */
class SetLockPatternCallback implements Runnable {
    private final SecurityPreferences preferences;

    SetLockPatternCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onLockPatternEnabled();
    }
}

package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onLockPatternDisabled once the screen launched for it answers RESULT_OK. */
class DisableLockPatternCallback implements Runnable {
    private final SecurityPreferences preferences;

    DisableLockPatternCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onLockPatternDisabled();
    }
}

package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onSetPinCode once the screen launched for it answers RESULT_OK. */
class ChangeLockPatternCallback implements Runnable {
    private final SecurityPreferences preferences;

    ChangeLockPatternCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onSetPinCode();
    }
}

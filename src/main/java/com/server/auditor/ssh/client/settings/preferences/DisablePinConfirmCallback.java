package com.server.auditor.ssh.client.settings.preferences;

/** Runs SecurityPreferences.onPinDisabled once the screen launched for it answers RESULT_OK. */
class DisablePinConfirmCallback implements Runnable {
    private final SecurityPreferences preferences;

    DisablePinConfirmCallback(SecurityPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.onPinDisabled();
    }
}

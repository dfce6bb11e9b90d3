package com.server.auditor.ssh.client.onboarding;

/**
 * The first-run welcome's flag: set once an account was made on this device (a trial
 * registration), after which the welcome is not offered again.
 */
public final class WelcomeActivity {
    public static final String KEY_WELCOME_SHOWN = "key_welcome_shown";

    private WelcomeActivity() {
    }
}

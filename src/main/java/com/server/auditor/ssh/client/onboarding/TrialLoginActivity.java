package com.server.auditor.ssh.client.onboarding;

/**
 * The extras a trial registration hands to the trial sign-in: the new account's email and
 * password. (The trial sign-in screen itself is not in this build.)
 */
public final class TrialLoginActivity {
    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_PASSWORD = "extra_password";

    private TrialLoginActivity() {
    }
}

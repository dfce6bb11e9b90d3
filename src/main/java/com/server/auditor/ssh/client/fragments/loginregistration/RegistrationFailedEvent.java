package com.server.auditor.ssh.client.fragments.loginregistration;

/**
 * Posted when registration finds the email already taken and the user chose to sign in with it.
 */
public class RegistrationFailedEvent {
    private final String email;

    public RegistrationFailedEvent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

package com.server.auditor.ssh.client.navigation;

/**
 * The host of TeamCreationFragment: gets the email of the team's manager and sends the team
 * creation instructions to it.
 */
public interface EmailSubmitCallback {
    void sendInvite(String email);

    /** The fragment's email was submitted: the invite is sent to it. */
    default void onEmailSubmitted(String email) {
        sendInvite(email);
    }
}

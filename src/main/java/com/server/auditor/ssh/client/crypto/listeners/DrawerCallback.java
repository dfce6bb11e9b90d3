package com.server.auditor.ssh.client.crypto.listeners;

/** The launcher's prompt for the account's password, which makes the account's keys again. */
public interface DrawerCallback {
    void onCancelled();

    void onDialogDismissed();

    /** The account's email and the password typed. */
    void onKeyAccepted(String email, String password);
}

package com.server.auditor.ssh.client.app.account;

import android.os.Bundle;

/** The account's credentials: changing the email, with a two-factor code when the server asks. */
public interface AuthRepository {

    /** Told how an account request went. */
    interface AuthListener {
        void onValidationFailed(String email, String emailErrorMessage, String passwordErrorMessage);

        /** The server wants a two-factor code before it goes on. */
        void onSyncStarted();

        void onEmailUpdated(String email);

        void onErrorMessage(String message);

        /** The request is over (the progress can go). */
        void onSyncCompleted();
    }

    void fetchAccount();

    /** The server's reply to a request of this repository. */
    void processResult(int resultCode, Bundle data);

    void submitAuthyCode(String code);

    void changeEmail(String newEmail, String password);

    /** Drops requests not answered yet. */
    void cancelPendingRequests();
}

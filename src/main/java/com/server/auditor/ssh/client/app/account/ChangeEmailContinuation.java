/*
 * Validates an email-change request and then either reports field errors or sends the request. The
 * presenter builds this block with the password and the new email, and invoke runs it once. It
 * reads error strings from the application context and then calls back into the presenter through
 * its static accessors: either the listener's onValidationFailed or requestChangeEmail.
 */
package com.server.auditor.ssh.client.app.account;

import android.content.Context;
import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.utils.EmailUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * ChangeEmailPresenter.changeEmail's block: a well-formed email and a password are required (else
 * the listener gets the field errors); then the request goes out with the password encrypted.
 */
final class ChangeEmailContinuation implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final ChangeEmailPresenter presenter;
    private final String password;
    private final String newEmail;

    ChangeEmailContinuation(ChangeEmailPresenter presenter, String password, String newEmail,
                            Continuation<? super Unit> completion) {
        this.presenter = presenter;
        this.password = password;
        this.newEmail = newEmail;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Context context = TermiusApplication.getTermiusAppContext();
        // An empty string means "no error", so the check below treats the input as valid only when
        // both strings are empty.
        String emailError = EmailUtils.isValidEmail(newEmail) ? "" : context.getString(R.string.error_incorrect_format);
        String passwordError = TextUtils.isEmpty(password) ? context.getString(R.string.error_empty_password) : "";
        // Either error stops the request, and both messages go to the listener in one call, so the
        // email and password fields can be flagged together.
        if (!emailError.isEmpty() || !passwordError.isEmpty()) {
            ChangeEmailPresenter.getCallback(presenter).onValidationFailed(newEmail, emailError, passwordError);
        } else {
            // The password goes through CryptoUtils.encryptPassword before it is put into the
            // model.
            ChangeEmailPresenter.requestChangeEmail(presenter,
                    new ChangeEmailModel(newEmail, CryptoUtils.encryptPassword(password)));
        }
        return Unit.INSTANCE;
    }
}

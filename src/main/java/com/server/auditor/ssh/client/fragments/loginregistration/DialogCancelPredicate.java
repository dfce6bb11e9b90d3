package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * Stateless singleton validator. Input that is not a String fails the cast; the check itself is
 * LoginFragment.isNotEmpty.
 */
public final class DialogCancelPredicate implements Validator {

    public static final DialogCancelPredicate INSTANCE;

    private DialogCancelPredicate() {
    }

    @Override
    public final boolean validate(Object object) {
        String string = (String)object;
        return LoginFragment.isNotEmpty(string);
    }

    static {
        DialogCancelPredicate dialogCancelPredicate = new DialogCancelPredicate();
        INSTANCE = dialogCancelPredicate;
    }
}

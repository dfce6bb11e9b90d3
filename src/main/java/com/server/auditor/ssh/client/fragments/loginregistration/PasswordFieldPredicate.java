package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * Stateless singleton validator. Input that is not a String fails the cast; the check itself is
 * LoginFragment.isValidResetEmail.
 */
public final class PasswordFieldPredicate implements Validator {

    public static final PasswordFieldPredicate INSTANCE;

    private PasswordFieldPredicate() {
    }

    @Override
    public final boolean validate(Object object) {
        String string = (String)object;
        return LoginFragment.isValidResetEmail(string);
    }

    static {
        PasswordFieldPredicate passwordFieldPredicate = new PasswordFieldPredicate();
        INSTANCE = passwordFieldPredicate;
    }
}

/*
 * Stateless singleton validator that casts its input to String and returns
 * LoginFragment.isValidLogin for it. A non-String input throws ClassCastException, and INSTANCE is
 * created once in the static initializer.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class LoginFieldPredicate implements Validator {

    public static final LoginFieldPredicate INSTANCE;

    private LoginFieldPredicate() {
    }

    @Override
    public final boolean validate(Object object) {
        String string = (String)object;
        return LoginFragment.isValidLogin(string);
    }

    static {
        LoginFieldPredicate loginFieldPredicate = new LoginFieldPredicate();
        INSTANCE = loginFieldPredicate;
    }
}

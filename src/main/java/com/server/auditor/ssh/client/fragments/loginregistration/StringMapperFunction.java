/*
 * Stateless mapping function shared through INSTANCE. It turns each String input into the result
 * of PasswordStrengthViewModel.computeStrength; non-String input fails the cast.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

public final class StringMapperFunction implements androidx.arch.core.util.Function {
    public static final StringMapperFunction INSTANCE = new StringMapperFunction();

    private StringMapperFunction() {
        super();
    }

    @Override
    public final Object apply(Object value) {
        return RegistrationFragment.PasswordStrengthViewModel.computeStrength((String) value);
    }
}

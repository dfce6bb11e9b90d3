package com.server.auditor.ssh.client.fragments.loginregistration;

/**
 * Adapts a one-argument callback to LoginFragment.onConnectionResult; the value must be a Boolean or
 * null, or the cast throws.
 */
public final class BooleanFunctionB implements kotlin.jvm.functions.Function1 {
    private final LoginFragment fragment;

    public BooleanFunctionB(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        return this.fragment.onConnectionResult((Boolean) value);
    }
}

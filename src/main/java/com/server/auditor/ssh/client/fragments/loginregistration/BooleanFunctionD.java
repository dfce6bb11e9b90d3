package com.server.auditor.ssh.client.fragments.loginregistration;

/**
 * Adapts a one-argument callback to RegistrationFragment.onInternetChecked; non-Boolean input fails
 * the cast.
 */
public final class BooleanFunctionD implements kotlin.jvm.functions.Function1 {
    private final RegistrationFragment fragment;

    public BooleanFunctionD(RegistrationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        return this.fragment.onInternetChecked((Boolean) value);
    }
}

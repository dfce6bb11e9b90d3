/*
 * Adapter for TwoFactorController's PhoneNumberListener: each entered value is passed unchanged to
 * LoginFragment.loginWithAuthyToken, using the fragment given at construction.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController;

public final class TextInputListener implements TwoFactorController.PhoneNumberListener {

    private final LoginFragment fragment;

    public TextInputListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController$PhoneNumberListener
    public final void onValueEntered(String string) {
        LoginFragment loginFragment = this.fragment;
        loginFragment.loginWithAuthyToken(string);
    }
}

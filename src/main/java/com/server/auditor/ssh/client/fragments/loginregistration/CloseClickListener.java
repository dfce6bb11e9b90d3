/*
 * Click listener that passes each click and its view to LoginFragment.onForgotPasswordClicked. It
 * holds only the fragment given to its constructor.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    public CloseClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginFragment loginFragment = this.fragment;
        loginFragment.onForgotPasswordClicked(view);
    }
}

/*
 * Click listener that passes each click and its view to LoginFragment.onLoginClicked. It keeps
 * only the fragment reference given at construction.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

public final class SubmitClickListener implements View.OnClickListener {

    private final LoginFragment fragment;

    public SubmitClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginFragment loginFragment = this.fragment;
        loginFragment.onLoginClicked(view);
    }
}

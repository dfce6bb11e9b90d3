package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

/**
 * Routes clicks, with the clicked view, to RegistrationFragment.onAlreadyHaveAccountClicked; the fragment
 * stays referenced while the listener lives.
 */
public final class FirstButtonClickListener implements View.OnClickListener {
    private final RegistrationFragment fragment;

    public FirstButtonClickListener(RegistrationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onAlreadyHaveAccountClicked(view);
    }
}

package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

/**
 * Routes clicks, with the clicked view, to RegistrationFragment.onCreateAccountClicked; the fragment
 * stays referenced while the listener lives.
 */
public final class SecondButtonClickListener implements View.OnClickListener {
    private final RegistrationFragment fragment;

    public SecondButtonClickListener(RegistrationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onCreateAccountClicked(view);
    }
}

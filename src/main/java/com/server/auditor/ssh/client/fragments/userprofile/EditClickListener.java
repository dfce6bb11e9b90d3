package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The DigitalOcean import row while the plan is not bought: register first. */
final class EditClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    EditClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onRegisterClick(view);
    }
}

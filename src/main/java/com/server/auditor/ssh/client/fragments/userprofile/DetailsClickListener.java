package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The sync row while the plan is not bought: sign in first. */
final class DetailsClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    DetailsClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSignInAltClick(view);
    }
}

package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The reload button while the plan is not bought: sign in first. */
final class DeleteClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    DeleteClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSignInFromExpiredClick(view);
    }
}

package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** Sync and reload of a free plan without sync: sign in first. */
final class ErrorFormatClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    ErrorFormatClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSignInFromFreeClick(view);
    }
}

package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** Sync and reload of a subscription without sync: sign in first. */
final class PremiumSyncClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    PremiumSyncClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSignInClick(view);
    }
}

package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The sync row: syncs now (signed out: sign-in first). */
final class ToggleClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    ToggleClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSyncClick(view);
    }
}

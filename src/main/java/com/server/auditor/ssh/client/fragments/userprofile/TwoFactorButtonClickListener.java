package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The reload button: reloads the account's data from the server. */
final class TwoFactorButtonClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    TwoFactorButtonClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onReloadClick(view);
    }
}

package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

import com.server.auditor.ssh.client.app.TermiusStorage;

/** The change username row: opens the change dialog on the account's email. */
final class RefreshClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    RefreshClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showValidationErrors(TermiusStorage.getInstance().getUsername(), "", "");
    }
}

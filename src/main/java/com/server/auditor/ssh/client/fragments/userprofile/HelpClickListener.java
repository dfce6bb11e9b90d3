/*
 * Forwards each click, with the clicked view, to onChangePasswordClick of the profile fragment it
 * was created with.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The change password row. */
final class HelpClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    HelpClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onChangePasswordClick(view);
    }
}

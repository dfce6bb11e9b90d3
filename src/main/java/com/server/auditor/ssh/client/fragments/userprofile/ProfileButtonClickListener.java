/*
 * Routes each click, with the clicked view, to the fragment's onDoClick; the listener keeps only
 * the fragment reference.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The DigitalOcean import row. */
final class ProfileButtonClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    ProfileButtonClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onDoClick(view);
    }
}

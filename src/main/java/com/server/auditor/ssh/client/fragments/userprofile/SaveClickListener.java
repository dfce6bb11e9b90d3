/*
 * Hands each click and its view to the fragment's onLogoutClick; only the fragment reference is
 * kept.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The logout row: logs out after a confirmation. */
final class SaveClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    SaveClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onLogoutClick(view);
    }
}

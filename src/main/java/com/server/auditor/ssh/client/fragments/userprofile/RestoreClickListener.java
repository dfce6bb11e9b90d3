/*
 * Forwards each click, with its view, to the fragment's onRestoreClick; the listener keeps nothing
 * but the fragment reference.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The restore purchase link. */
final class RestoreClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    RestoreClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onRestoreClick(view);
    }
}

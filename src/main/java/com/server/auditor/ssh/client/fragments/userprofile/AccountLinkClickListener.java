/*
 * Forwards each click, with the clicked view, to onAccountClick of the profile fragment it was
 * built with; it keeps no state of its own.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** The account web page link. */
final class AccountLinkClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    AccountLinkClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onAccountClick(view);
    }
}

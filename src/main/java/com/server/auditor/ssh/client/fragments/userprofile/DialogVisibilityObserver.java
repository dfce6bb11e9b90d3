package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.Observer;

/** Whether a sync runs: the sync time row follows it. */
final class DialogVisibilityObserver implements Observer<Boolean> {

    private final UserProfileFragment fragment;

    DialogVisibilityObserver(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean syncInProgress) {
        UserProfileFragment.forwardSyncStatus(fragment, syncInProgress);
    }
}

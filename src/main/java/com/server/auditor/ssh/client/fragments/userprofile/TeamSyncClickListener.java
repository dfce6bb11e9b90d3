package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** Sync and reload of a team member without sync: sign in first. */
final class TeamSyncClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    TeamSyncClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSignInFromTeamClick(view);
    }
}

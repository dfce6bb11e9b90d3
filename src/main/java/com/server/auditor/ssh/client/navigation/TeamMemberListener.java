package com.server.auditor.ssh.client.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** A team member's button on the expired screen: writes an email to the team's owner. */
final class TeamMemberListener implements View.OnClickListener {

    private final TeamSubscriptionExpiredActivity activity;
    private final String ownerEmail;

    TeamMemberListener(TeamSubscriptionExpiredActivity activity, String ownerEmail) {
        this.activity = activity;
        this.ownerEmail = ownerEmail;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", ownerEmail, null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no mail app
        }
    }
}

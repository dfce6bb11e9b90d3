package com.server.auditor.ssh.client.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A team member's button on the expired team subscription screen: writes to the team's owner, who
 * renews the subscription.
 */
final class TeamMemberListener implements View.OnClickListener {
    private final TeamSubscriptionExpiredActivity activity;
    private final String owner;

    TeamMemberListener(TeamSubscriptionExpiredActivity activity, String owner) {
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", owner, null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no mail app
        }
    }
}

/*
 * Records a create-team analytics event, then opens TeamCreationActivity for a result through the
 * fragment's host activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

final class TrialExpiredTeamClickListener implements View.OnClickListener {
    final TermiusTrialExpiredFragment fragment;

    TrialExpiredTeamClickListener(TermiusTrialExpiredFragment termiusTrialExpiredFragment) {
        this.fragment = termiusTrialExpiredFragment;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.getInstance().trackCreateTeamClicked();
        FragmentActivity activity = this.fragment.getActivity();
        // With no attached activity, the click is still tracked but nothing opens.
        if (activity != null) {
            // Because the activity starts it, the result returns to the activity's
            // onActivityResult with request code 6273.
            activity.startActivityForResult(new Intent(this.fragment.getActivity(), TeamCreationActivity.class), 6273);
        }
    }
}

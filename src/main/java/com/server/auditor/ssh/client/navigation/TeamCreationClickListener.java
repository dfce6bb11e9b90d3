/*
 * Click handler on the choose-plan fragment that logs opening team creation, stores a flag marking
 * the trial promo as shown, and then starts TeamCreationActivity for a result.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

final class TeamCreationClickListener implements View.OnClickListener {

    final ChoosePlanFragment fragment;

    TeamCreationClickListener(ChoosePlanFragment choosePlanFragment) {
        fragment = choosePlanFragment;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker.getInstance().trackTeamCreationOpened();
        SharedPreferences sensitiveKeyValueRepository = TermiusStorage.getInstance().getPreferences();
        SharedPreferences.Editor editor = sensitiveKeyValueRepository.edit();
        editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // Started from the host activity, so the result arrives in the activity's
            // onActivityResult, not the fragment's; with no activity attached nothing is launched.
            activity.startActivityForResult(new Intent(fragment.getActivity(), TeamCreationActivity.class),
                    6273);
        }
    }
}

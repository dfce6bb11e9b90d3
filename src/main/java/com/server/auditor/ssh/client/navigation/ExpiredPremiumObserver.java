/*
 * Switches the premium features screen's action bar title to the expired-account text when the
 * sync state reports an expired account.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ExpiredAccount;
import com.server.auditor.ssh.client.models.SyncState;

class ExpiredPremiumObserver implements androidx.lifecycle.Observer<SyncState> {
    final androidx.appcompat.app.ActionBar actionBar;
    final TermiusPremiumFeaturesListActivity activity;

    ExpiredPremiumObserver(TermiusPremiumFeaturesListActivity termiusPremiumFeaturesListActivity, androidx.appcompat.app.ActionBar actionBar) {
        this.activity = termiusPremiumFeaturesListActivity;
        this.actionBar = actionBar;
    }

    @Override
    public void onChanged(SyncState state) {
        // All three conditions must hold: the state is an ExpiredAccount, it is not yet handled,
        // and the activity is at least RESUMED. This observer never marks the state handled, and
        // other states leave the title unchanged.
        if ((state instanceof ExpiredAccount) && !state.isHandled() && this.activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            this.actionBar.setTitle(R.string.termius_premium_features_action_bar_title_expired);
        }
    }
}

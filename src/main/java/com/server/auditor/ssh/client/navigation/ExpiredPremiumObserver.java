package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ExpiredAccount;
import com.server.auditor.ssh.client.models.SyncState;

/**
 * Retitles the action bar for an ExpiredAccount state not yet handled, and only while the
 * lifecycle check against RESUMED passes. The state is not marked handled here.
 */
class ExpiredPremiumObserver implements androidx.lifecycle.t<SyncState> {
    final androidx.appcompat.app.a_2 actionBar;
    final TermiusPremiumFeaturesListActivity activity;

    ExpiredPremiumObserver(TermiusPremiumFeaturesListActivity termiusPremiumFeaturesListActivity, androidx.appcompat.app.a_2 actionBar) {
        this.activity = termiusPremiumFeaturesListActivity;
        this.actionBar = actionBar;
    }

    @Override
    public void a(SyncState state) {
        if ((state instanceof ExpiredAccount) && !state.isHandled() && this.activity.getLifecycle().a().a(androidx.lifecycle.h_2.b_2.RESUMED)) {
            this.actionBar.f(R.string.termius_premium_features_action_bar_title_expired);
        }
    }
}

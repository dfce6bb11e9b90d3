package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.account.AccountRepository;

/**
 * onAccountUpdated does nothing, so account results have no effect on the activity.
 */
class PremiumFeaturesNoOpListener implements AccountRepository.AccountListener {
    final TermiusPremiumFeaturesListActivity activity;

    PremiumFeaturesNoOpListener(TermiusPremiumFeaturesListActivity termiusPremiumFeaturesListActivity) {
        this.activity = termiusPremiumFeaturesListActivity;
    }

    @Override
    public void onAccountUpdated() {
    }
}

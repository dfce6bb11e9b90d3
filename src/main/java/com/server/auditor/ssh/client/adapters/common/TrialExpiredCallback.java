/*
 * Account listener that the panel holder gives to PremiumStatusLoader. Every onAccountUpdated call
 * opens the trial-expired plans screen from the stored activity, passing true and the
 * TRIAL_EXPIRED analytics source rather than LEARN_MORE.
 */
package com.server.auditor.ssh.client.adapters.common;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.account.AccountRepository;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

public final class TrialExpiredCallback implements AccountRepository.AccountListener {
    private final AppCompatActivity activity;

    public TrialExpiredCallback(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccountUpdated() {
        TermiusTrialExpiredActivity.Companion
                .launch(this.activity, true,
                        PurchaseAnalytics.ChoosePlanSource.TRIAL_EXPIRED);
    }
}

/*
 * Stateless shared click handler, set by applyStudentPremium on the trial header's learn-more
 * link. It opens the trial-expired plans screen from the clicked view's context, passing false and
 * the LEARN_MORE source.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.view.View;

import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

public final class TrialExpiredLearnMoreListener implements View.OnClickListener {
    public static final TrialExpiredLearnMoreListener INSTANCE = new TrialExpiredLearnMoreListener();

    private TrialExpiredLearnMoreListener() {
    }

    @Override
    public final void onClick(View it) {
        TermiusTrialExpiredActivity.Companion
                .launch(it.getContext(), false,
                        PurchaseAnalytics.ChoosePlanSource.LEARN_MORE);
    }
}

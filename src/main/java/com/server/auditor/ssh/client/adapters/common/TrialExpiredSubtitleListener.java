/*
 * Stateless shared click handler, set by applyTrial on the trial header's subtitle. It opens the
 * trial-expired plans screen from the clicked view's context, passing false and the LEARN_MORE
 * analytics source.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.view.View;

import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

public final class TrialExpiredSubtitleListener implements View.OnClickListener {
    public static final TrialExpiredSubtitleListener INSTANCE = new TrialExpiredSubtitleListener();

    private TrialExpiredSubtitleListener() {
    }

    @Override
    public final void onClick(View it) {
        TermiusTrialExpiredActivity.Companion
                .launch(it.getContext(), false,
                        PurchaseAnalytics.ChoosePlanSource.LEARN_MORE);
    }
}

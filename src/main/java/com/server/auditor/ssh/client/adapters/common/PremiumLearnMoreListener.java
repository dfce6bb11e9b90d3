/*
 * Stateless shared click handler for the subscription touch area. It delegates to the holder's
 * static openLearnMore, which opens the plans screen from the clicked view.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.view.View;

public final class PremiumLearnMoreListener implements View.OnClickListener {
    public static final PremiumLearnMoreListener INSTANCE = new PremiumLearnMoreListener();

    private PremiumLearnMoreListener() {
    }

    @Override
    public final void onClick(View it) {
        SyncPanelViewHolder.openLearnMore(it);
    }
}

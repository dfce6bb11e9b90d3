/*
 * Click handler bound to one panel holder and attached to the reactivate link. It routes to
 * onUpgradeYearlyClick, which buys the yearly plan when billing is ready.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.view.View;

public final class UpgradeYearlyClickListener implements View.OnClickListener {
    private final SyncPanelViewHolder holder;

    public UpgradeYearlyClickListener(SyncPanelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        this.holder.onUpgradeYearlyClick(it);
    }
}

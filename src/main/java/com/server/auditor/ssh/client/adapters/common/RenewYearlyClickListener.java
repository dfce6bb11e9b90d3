/*
 * Click handler bound to one panel holder and attached to the expired-subscription subtitle. It
 * routes to onRenewYearlyClick, which buys the yearly plan when billing is ready.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.view.View;

public final class RenewYearlyClickListener implements View.OnClickListener {
    private final SyncPanelViewHolder holder;

    public RenewYearlyClickListener(SyncPanelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        this.holder.onRenewYearlyClick(it);
    }
}

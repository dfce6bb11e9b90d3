/*
 * Click handler bound to one panel holder and attached to the promo header. Each click goes
 * through startLogin to open the login screen for a result.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.view.View;

public final class SignInClickListener implements View.OnClickListener {
    private final SyncPanelViewHolder holder;

    public SignInClickListener(SyncPanelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        SyncPanelViewHolder.startLogin(this.holder, it);
    }
}

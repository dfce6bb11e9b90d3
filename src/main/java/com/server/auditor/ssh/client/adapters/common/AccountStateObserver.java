/*
 * Forwards each value from the observed account-state LiveData to the holder's updateState after
 * casting it to SyncState, so any other value type throws ClassCastException.
 */
package com.server.auditor.ssh.client.adapters.common;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.models.SyncState;

public final class AccountStateObserver implements Observer {
    private final SyncPanelViewHolder holder;

    public AccountStateObserver(SyncPanelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(Object it) {
        SyncPanelViewHolder.updateState(this.holder, (SyncState) it);
    }
}

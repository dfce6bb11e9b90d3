/*
 * Forwards each sync-progress value to the holder's onSyncInProgressChanged, casting it to
 * Boolean. A null value reaches the holder as null.
 */
package com.server.auditor.ssh.client.adapters.common;

import androidx.lifecycle.Observer;

public final class SyncStateObserver implements Observer {
    private final SyncPanelViewHolder holder;

    public SyncStateObserver(SyncPanelViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(Object it) {
        this.holder.onSyncInProgressChanged((Boolean) it);
    }
}

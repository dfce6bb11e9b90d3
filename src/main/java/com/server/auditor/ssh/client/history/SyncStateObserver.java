/*
 * Observer for the sync-state LiveData; each value is cast to Boolean and sent to
 * HistoryFragment.onSyncStateChanged, which reloads the list.
 */
package com.server.auditor.ssh.client.history;

import androidx.lifecycle.Observer;

public final class SyncStateObserver implements Observer {
    private final HistoryFragment fragment;

    public SyncStateObserver(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        this.fragment.onSyncStateChanged((Boolean) obj);
    }
}

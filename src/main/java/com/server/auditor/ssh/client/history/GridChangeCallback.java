/*
 * Receives each new GridLayoutManager the adaptive grid controller produces and hands it to the
 * history fragment's onGridLayoutReady, so the fragment gets every replacement manager.
 */
package com.server.auditor.ssh.client.history;

import androidx.recyclerview.widget.GridLayoutManager;

import com.server.auditor.ssh.client.ui.AdaptiveGridController;

final public class GridChangeCallback implements AdaptiveGridController.GridLayoutCallback {

    private final HistoryFragment owner;

    @Override // com.server.auditor.ssh.client.ui.AdaptiveGridController.GridLayoutCallback
    public final void onLayoutManagerChanged(GridLayoutManager gridLayoutManager) {
        this.owner.onGridLayoutReady(gridLayoutManager);
    }

    public GridChangeCallback(HistoryFragment historyFragment) {
        this.owner = historyFragment;
    }
}

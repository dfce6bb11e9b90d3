/*
 * Swipe-to-refresh listener that forwards each pull gesture to the history fragment's static
 * requestRefresh, passing along the fragment it was created with.
 */
package com.server.auditor.ssh.client.history;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final HistoryFragment owner;

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        HistoryFragment.requestRefresh(this.owner);
    }

    public RefreshListener(HistoryFragment historyFragment) {
        this.owner = historyFragment;
    }
}

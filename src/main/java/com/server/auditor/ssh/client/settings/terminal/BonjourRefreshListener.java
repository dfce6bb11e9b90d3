/*
 * Forwards a swipe-to-refresh gesture to BonjourFragment.refreshDevices, which restarts discovery
 * with an empty host list.
 */
package com.server.auditor.ssh.client.settings.terminal;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class BonjourRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final BonjourFragment fragment;

    public BonjourRefreshListener(BonjourFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.refreshDevices();
    }
}

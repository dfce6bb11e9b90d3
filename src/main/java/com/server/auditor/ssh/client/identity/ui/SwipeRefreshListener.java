/*
 * Shared refresh listener with no state, so one INSTANCE is enough. Every pull-to-refresh calls
 * the static SelectionFragment.onSwipeRefresh.
 */
package com.server.auditor.ssh.client.identity.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshListener
        implements SwipeRefreshLayout.OnRefreshListener {

    public static final SwipeRefreshListener INSTANCE = new SwipeRefreshListener();

    private SwipeRefreshListener() {
    }

    @Override
    public final void onRefresh() {
        SelectionFragment.onSwipeRefresh();
    }
}

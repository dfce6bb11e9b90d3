/*
 * One shared swipe-to-refresh listener that forwards each pull to the static
 * KnownHostsListFragment.onSwipeRefresh; the private constructor keeps instance as its only
 * object.
 */
package com.server.auditor.ssh.client.knownhosts;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public static final RefreshListener instance = new RefreshListener();

    private RefreshListener() {
    }

    @Override
    public final void onRefresh() {
        KnownHostsListFragment.onSwipeRefresh();
    }
}

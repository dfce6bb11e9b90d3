/*
 * Stateless swipe-to-refresh handler: each pull calls the static SnippetsFragment.onSwipeRefresh,
 * and the private constructor leaves INSTANCE as the only object.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public static final RefreshListener INSTANCE = new RefreshListener();

    private RefreshListener() {}

    @Override
    public final void onRefresh() {
        SnippetsFragment.onSwipeRefresh();
    }
}

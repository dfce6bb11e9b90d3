package com.server.auditor.ssh.client.portforward.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Stateless singleton reached only through INSTANCE; every pull-to-refresh calls the static
 * RulesListFragment.reloadRules.
 */
public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public static final SwipeRefreshListener INSTANCE = new SwipeRefreshListener();

    private SwipeRefreshListener() {
    }

    @Override
    public final void onRefresh() {
        RulesListFragment.reloadRules();
    }
}

/*
 * Snackbar action listener: a click calls HistoryFragment.onClearAllClick, which restarts the
 * clear-all flow from its connectivity check.
 */
package com.server.auditor.ssh.client.history;

import android.view.View;

public final class ClearAllClickListener implements View.OnClickListener {
    private final HistoryFragment fragment;

    public ClearAllClickListener(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onClearAllClick(view);
    }
}

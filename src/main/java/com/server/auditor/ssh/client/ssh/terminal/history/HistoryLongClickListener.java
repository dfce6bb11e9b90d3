/*
 * Long-click handler bound to one history row's view holder; it returns the adapter's answer, so
 * the long click counts as handled only when onItemLongClicked reports that it was.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.view.View;

public final class HistoryLongClickListener implements View.OnLongClickListener {
    private final CommandHistoryAdapter adapter;
    private final CommandHistoryViewHolder holder;

    public HistoryLongClickListener(CommandHistoryAdapter commandHistoryAdapter, CommandHistoryViewHolder commandHistoryViewHolder) {
        this.adapter = commandHistoryAdapter;
        this.holder = commandHistoryViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        return this.adapter.onItemLongClicked(this.holder, view);
    }
}

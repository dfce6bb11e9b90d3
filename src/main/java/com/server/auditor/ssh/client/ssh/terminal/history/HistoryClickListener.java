/*
 * Click handler bound to one history row's view holder; it passes each click, with that holder, to
 * CommandHistoryAdapter.onItemClicked, which looks up the holder's current position at click time.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.view.View;

public final class HistoryClickListener implements View.OnClickListener {
    private final CommandHistoryAdapter adapter;
    private final CommandHistoryViewHolder holder;

    public HistoryClickListener(CommandHistoryAdapter commandHistoryAdapter, CommandHistoryViewHolder commandHistoryViewHolder) {
        this.adapter = commandHistoryAdapter;
        this.holder = commandHistoryViewHolder;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.onItemClicked(this.holder, view);
    }
}

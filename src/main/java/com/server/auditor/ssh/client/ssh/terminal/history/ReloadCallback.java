package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.utils.sort.SortHelper;

public final class ReloadCallback implements SortHelper.OnRefreshListener {
    private final CommandHistoryFragment fragment;

    public ReloadCallback(CommandHistoryFragment commandHistoryFragment) {
        this.fragment = commandHistoryFragment;
    }

    @Override
    public final void onRefresh() {
        // Any sort change restarts the history loader, so the list is read again and sorted again.
        CommandHistoryFragment.startHistoryLoader(this.fragment);
    }
}

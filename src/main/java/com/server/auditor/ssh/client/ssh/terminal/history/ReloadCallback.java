/*
 * Refresh listener for the history page: each reload starts the fragment's history loader through
 * CommandHistoryFragment.startHistoryLoader and forces it to load again at once.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.utils.refresh.RefreshNotifier;

public final class ReloadCallback implements RefreshNotifier.Listener {
    private final CommandHistoryFragment fragment;

    public ReloadCallback(CommandHistoryFragment commandHistoryFragment) {
        this.fragment = commandHistoryFragment;
    }

    @Override
    public final void reload() {
        CommandHistoryFragment.startHistoryLoader(this.fragment).forceLoad();
    }
}

package com.server.auditor.ssh.client.history;

/**
 * When run, calls reload() on the held HistoryLoadMoreListener.
 */
public final class ReloadRunnable implements Runnable {
    private final HistoryLoadMoreListener listener;

    public ReloadRunnable(HistoryLoadMoreListener historyLoadMoreListener) {
        this.listener = historyLoadMoreListener;
    }

    @Override
    public final void run() {
        this.listener.reload();
    }
}

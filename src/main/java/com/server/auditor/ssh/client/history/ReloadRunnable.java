package com.server.auditor.ssh.client.history;

/**
 * When run, calls reload() on the held LoadMoreListener.
 */
public final class ReloadRunnable implements Runnable {
    private final LoadMoreListener listener;

    public ReloadRunnable(LoadMoreListener historyLoadMoreListener) {
        this.listener = historyLoadMoreListener;
    }

    @Override
    public final void run() {
        this.listener.reload();
    }
}

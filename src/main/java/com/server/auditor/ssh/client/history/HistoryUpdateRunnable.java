/*
 * Lets HistoryFragment run handleHistoryUpdate from its RecyclerView's queue, so a bus delivery
 * reloads on the view thread after the subscriber returns.
 */
package com.server.auditor.ssh.client.history;

public final class HistoryUpdateRunnable implements Runnable {
    private final HistoryFragment fragment;
    private final HistoryUpdateEvent event;

    public HistoryUpdateRunnable(HistoryFragment historyFragment, HistoryUpdateEvent historyUpdateEvent) {
        this.fragment = historyFragment;
        this.event = historyUpdateEvent;
    }

    @Override
    public final void run() {
        this.fragment.handleHistoryUpdate(this.event);
    }
}

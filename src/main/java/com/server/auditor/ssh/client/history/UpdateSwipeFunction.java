/*
 * Callback for checkConnectionAsync: casts the result to Boolean for
 * HistoryFragment.updateSwipeEnabled and returns whatever that method returns.
 */
package com.server.auditor.ssh.client.history;

public final class UpdateSwipeFunction implements kotlin.jvm.functions.Function1 {
    private final HistoryFragment fragment;

    public UpdateSwipeFunction(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        return this.fragment.updateSwipeEnabled((Boolean) obj);
    }
}

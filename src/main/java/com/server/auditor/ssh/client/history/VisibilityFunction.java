/*
 * One-argument function that passes its Boolean argument to the history fragment's clearAllHistory
 * and returns whatever that call yields.
 */
package com.server.auditor.ssh.client.history;

import kotlin.jvm.functions.Function1;

final public class VisibilityFunction implements Function1 {

    private final HistoryFragment owner;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return this.owner.clearAllHistory((Boolean) obj);
    }

    public VisibilityFunction(HistoryFragment historyFragment) {
        this.owner = historyFragment;
    }
}

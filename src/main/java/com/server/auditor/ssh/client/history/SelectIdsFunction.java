/*
 * One-argument function that holds a fixed set of ids. When it is invoked with a Boolean, it asks
 * the history fragment to delete those local items and returns that call's result.
 */
package com.server.auditor.ssh.client.history;

import kotlin.jvm.functions.Function1;

final public class SelectIdsFunction implements Function1 {

    private final HistoryFragment owner;
    private final long[] ids;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return this.owner.deleteLocalItems(this.ids, (Boolean) obj);
    }

    public SelectIdsFunction(HistoryFragment historyFragment, long[] ids) {
        this.owner = historyFragment;
        this.ids = ids;
    }
}

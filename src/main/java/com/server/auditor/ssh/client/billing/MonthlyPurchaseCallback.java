/*
 * Function1 adapter that passes the result of the connection check to
 * SubscriptionManager.onMonthlyPurchaseChecked.
 */
package com.server.auditor.ssh.client.billing;

public final class MonthlyPurchaseCallback implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    private final SubscriptionManager manager;

    public MonthlyPurchaseCallback(SubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public final kotlin.Unit invoke(Boolean o) {
        return manager.onMonthlyPurchaseChecked(o);
    }
}

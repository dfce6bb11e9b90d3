package com.server.auditor.ssh.client.billing;

/**
 * Hands the connectivity check result to onMonthlyPurchaseChecked.
 */
public final class MonthlyPurchaseCallback implements f.e.a.b_2 {
    private final SubscriptionManager manager;

    public MonthlyPurchaseCallback(SubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object o) {
        // Anything other than a Boolean throws ClassCastException; null fails later when unboxed.
        return manager.onMonthlyPurchaseChecked((Boolean) o);
    }
}

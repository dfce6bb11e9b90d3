package com.server.auditor.ssh.client.billing;

/**
 * Told by a BillingService about purchases and prices; attached through
 * SubscriptionManager.attachBillingCallback.
 */
public interface BillingListener {

    /** The store asks to upgrade the current plan. */
    void onUpgradeRequested();

    /** The store is connected and its plans can be asked for. */
    void onServiceReady();
}

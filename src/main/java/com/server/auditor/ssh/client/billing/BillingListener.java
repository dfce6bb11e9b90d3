package com.server.auditor.ssh.client.billing;

/**
 * Told by a BillingService about purchases and prices; attached through
 * SubscriptionManager.attachBillingCallback.
 */
public interface BillingListener {
    /** The promo was dismissed (the basic plan was picked). */
    default void dismissTrialPromo() {
    }

    /** The store's prices are known or changed. */
    default void updatePrices() {
    }

    /** The store asks to upgrade the current plan. */
    default void onUpgradeRequested() {
    }

    /** The store is connected and its plans can be asked for. */
    default void onServiceReady() {
    }
}

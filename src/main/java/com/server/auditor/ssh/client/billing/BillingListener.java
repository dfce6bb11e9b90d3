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

    /** A purchase went through (the same callback as onUpgradeRequested and dismissTrialPromo). */
    default void onPurchaseCompleted() {
        onUpgradeRequested();
        dismissTrialPromo();
    }

    /** The store's plans and prices are known (the same callback as onServiceReady and updatePrices). */
    default void onSkuDetailsUpdated() {
        onServiceReady();
        updatePrices();
    }

    /** The store asks to upgrade the current plan. */
    default void onUpgradeRequested() {
    }

    /** The store is connected and its plans can be asked for. */
    default void onServiceReady() {
    }
}

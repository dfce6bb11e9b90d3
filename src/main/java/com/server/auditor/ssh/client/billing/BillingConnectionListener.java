/*
 * Receives the Play Billing client's connection callbacks for GoogleBillingManager and, after a
 * successful setup, has it load SKU details and existing purchases.
 */
package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import timber.log.Timber;

class BillingConnectionListener implements BillingClientStateListener {
    final GoogleBillingManager owner;

    BillingConnectionListener(GoogleBillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect is only logged; nothing here reconnects.
        Timber.d("Billing service disconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // 0 is the library's OK response code. On any other code, or when subscriptions are
        // unsupported, neither query runs.
        if (result.getResponseCode() == 0) {
            result = owner.billingClient.isFeatureSupported("subscriptions");
            if (result.getResponseCode() == 0) {
                owner.querySkuDetails();
                owner.queryPurchases();
            }
        }
    }
}

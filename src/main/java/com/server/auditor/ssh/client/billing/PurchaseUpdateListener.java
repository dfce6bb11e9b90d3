/*
 * Receives Play Billing SKU-details responses, not purchase updates, and passes the result and
 * list unchanged to the billing manager's onSkuDetailsResponse.
 */
package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class PurchaseUpdateListener implements SkuDetailsResponseListener {
    private final GoogleBillingManager billingHelper;

    public PurchaseUpdateListener(GoogleBillingManager billingHelper) {
        this.billingHelper = billingHelper;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
        billingHelper.onSkuDetailsResponse(result, list);
    }
}

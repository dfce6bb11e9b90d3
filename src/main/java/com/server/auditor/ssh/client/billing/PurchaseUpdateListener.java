package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.E;
import com.android.billingclient.api.v;

import java.util.List;

/**
 * Passes each (v, list) callback straight to GoogleBillingManager.onSkuDetailsResponse, with no
 * filtering.
 */
public final class PurchaseUpdateListener implements E {
    private final GoogleBillingManager billingHelper;

    public PurchaseUpdateListener(GoogleBillingManager billingHelper) {
        this.billingHelper = billingHelper;
    }

    @Override
    public final void a(v v, List list) {
        billingHelper.onSkuDetailsResponse(v, list);
    }
}

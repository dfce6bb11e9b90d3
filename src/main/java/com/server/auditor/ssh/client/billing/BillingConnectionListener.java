package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.r;
import com.android.billingclient.api.v;

class BillingConnectionListener implements r {
    final GoogleBillingManager owner;

    BillingConnectionListener(GoogleBillingManager owner) {
        this.owner = owner;
    }

    /**
     * Disconnection is only logged; nothing here reconnects or retries.
     */
    @Override
    public void a() {
        l.a.b_2.a("Billing service disconnected", new Object[0]);
    }

    @Override
    public void a(v result) {
        // SKU details and purchases are queried only when both the connection result and the
        // "subscriptions" check return 0. Any other code ends here silently. The parameter is
        // reused for the second result.
        if (result.a() == 0) {
            result = owner.billingClient.a("subscriptions");
            if (result.a() == 0) {
                owner.querySkuDetails();
                owner.queryPurchases();
            }
        }
    }
}

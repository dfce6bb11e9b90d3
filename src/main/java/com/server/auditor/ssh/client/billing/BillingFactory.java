package com.server.auditor.ssh.client.billing;

import android.app.Activity;

/**
 * Makes the BillingService of the store the app was installed from.
 */
public final class BillingFactory {

    private BillingFactory() {
    }

    /** Google Play's billing client is not in the build, so this is the unpaid stand-in. */
    public static BillingService create(Activity activity) {
        return new UnpaidBillingService();
    }
}

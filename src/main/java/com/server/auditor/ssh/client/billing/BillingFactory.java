package com.server.auditor.ssh.client.billing;

import android.app.Activity;

/**
 * Makes the BillingService of the store the app was installed from.
 */
public final class BillingFactory {

    private BillingFactory() {
    }

    /** Google Play's billing; without the Play Store it reports the store unavailable (nothing bought). */
    public static BillingService create(Activity activity) {
        return new GoogleBillingManager(activity);
    }
}

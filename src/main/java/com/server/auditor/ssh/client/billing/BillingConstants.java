/*
 * Holds the monthly Pro subscription's store plan id; the class has no instances.
 */
package com.server.auditor.ssh.client.billing;

/** The store's plan ids. */
public final class BillingConstants {
    public static final String SA_PRO_SUBSCRIPTION_SKU_MONTHLY = "monthly_v5_9.99";

    private BillingConstants() {
    }
}

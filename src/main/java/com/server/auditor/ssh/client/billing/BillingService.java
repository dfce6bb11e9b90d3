package com.server.auditor.ssh.client.billing;

import android.content.Intent;

/**
 * A store's subscription billing, as SubscriptionManager uses it. Plans are named "monthly" and
 * "yearly".
 */
public interface BillingService {

    /** The plan's price text, "" while unknown. */
    String getPrice(String plan);

    void setListener(BillingListener listener);

    /** Connected to the store. */
    boolean isReady();

    /** The plan of the purchase found, "" when there is none. */
    String getSelectedSku();

    /** Starts the store's purchase flow for the plan. */
    void launchBillingFlow(String plan);

    PlanPrice getPriceInfo(String plan);

    /** The store offers subscriptions here. */
    boolean isSubscribed();

    void onDestroy();

    /** True when the result was consumed. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isSupported();

    /** The token of the purchase found, "" when there is none. */
    String getToken();
}

package com.server.auditor.ssh.client.utils.analytics;

import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

import timber.log.Timber;

/**
 * The app's analytics events. A stand-in: nothing is sent to an analytics service, each event
 * only goes to the debug log.
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /** A plan was picked for purchase. */
    public void trackPlanSelected(PurchaseAnalytics.Plan plan) {
        Timber.d("Plan selected: %s", plan);
    }
}

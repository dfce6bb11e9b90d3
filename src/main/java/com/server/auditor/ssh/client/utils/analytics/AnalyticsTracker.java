package com.server.auditor.ssh.client.utils.analytics;

import com.server.auditor.ssh.client.models.Host;

/** Stand-in for the analytics service: nothing is sent anywhere. */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackHost(Host host, String feature) {
    }
}

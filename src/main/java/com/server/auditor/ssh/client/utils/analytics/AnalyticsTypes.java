package com.server.auditor.ssh.client.utils.analytics;

/** Values of analytics event properties. */
public final class AnalyticsTypes {
    /** A yes or no answer. */
    public enum YesNo {
        YES, NO
    }

    private AnalyticsTypes() {
    }
}

package com.server.auditor.ssh.client.app.analytics;

import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

import timber.log.Timber;

/**
 * Analytics of the plan screen. A stand-in: nothing is sent to an analytics service, each event
 * only goes to the debug log.
 */
public final class ChoosePlanAnalytics {
    public static final Tracker Companion = new Tracker();

    private ChoosePlanAnalytics() {
    }

    public static final class Tracker {
        private Tracker() {
        }

        /** The plan screen opened from source; variant is the remote-config design group. */
        public final void trackChoosePlanOpened(PurchaseAnalytics.ChoosePlanSource source, String variant) {
            Timber.d("Choose plan opened from %s, variant '%s'", source, variant);
        }
    }
}

package com.server.auditor.ssh.client.utils;

/**
 * Names the analytics give the plan screen's openings and the plans chosen on it.
 */
public final class PurchaseAnalytics {

    private PurchaseAnalytics() {
    }

    /** Where the plan screen was opened from. */
    public enum ChoosePlanSource {
        LEARN_MORE,
        TRIAL_EXPIRED,
        ENABLE_SYNC_WARNING,
        LOGOUT_SCREEN
    }

    /** Where an account action came from. */
    public enum PlanSourceTracking {
        ANDROID_APP
    }

    /** The plan picked for a purchase. */
    public enum Plan {
        MONTHLY,
        YEARLY
    }
}

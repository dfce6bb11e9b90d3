package com.server.auditor.ssh.client.flows.plans;

import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Whether the offer to go on with the free plan is kept for the next start (after a logout the
 * user is offered it again).
 */
public final class GoFreeReserveFlow {

    private GoFreeReserveFlow() {
    }

    public static void reserve(boolean reserved) {
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("go_free_reserved", reserved).apply();
    }

    public static boolean isReserved() {
        return TermiusStorage.getInstance().getPreferences().getBoolean("go_free_reserved", false);
    }
}

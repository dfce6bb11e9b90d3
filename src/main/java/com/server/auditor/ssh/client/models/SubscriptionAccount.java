package com.server.auditor.ssh.client.models;

/** A paid personal subscription: days and hours until it renews, and the share of its period used (0-100). */
public final class SubscriptionAccount extends TimedAccountState {

    public SubscriptionAccount(boolean syncEnabled, long daysLeft, long hoursLeft, int progress) {
        super(syncEnabled, daysLeft, hoursLeft, progress);
    }
}

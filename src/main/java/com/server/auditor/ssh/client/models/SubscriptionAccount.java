package com.server.auditor.ssh.client.models;

/** A paid personal subscription: days and hours until it renews, and the share of its period used (0-100). */
public final class SubscriptionAccount extends SyncState {

    private final long daysLeft;
    private final long hoursLeft;
    private final int progress;

    public SubscriptionAccount(boolean syncEnabled, long daysLeft, long hoursLeft, int progress) {
        super(syncEnabled);
        this.daysLeft = daysLeft;
        this.hoursLeft = hoursLeft;
        this.progress = progress;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public long getHoursLeft() {
        return hoursLeft;
    }

    public int getProgress() {
        return progress;
    }
}

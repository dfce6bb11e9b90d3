package com.server.auditor.ssh.client.models;

/** A personal trial: days and hours until it ends (negative once over), and the share used (0-100). */
public final class ExpiredAccount extends SyncState {

    private final long daysLeft;
    private final long hoursLeft;
    private final int progress;

    public ExpiredAccount(boolean syncEnabled, long daysLeft, long hoursLeft, int progress) {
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

package com.server.auditor.ssh.client.models;

/** An account state with a running period: days and hours left, and the share used (0-100). */
public abstract class TimedAccountState extends SyncState {

    private final long daysLeft;
    private final long hoursLeft;
    private final int progress;

    protected TimedAccountState(boolean syncEnabled, long daysLeft, long hoursLeft, int progress) {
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

    @Override
    public boolean isActive() {
        return daysLeft >= 0;
    }
}

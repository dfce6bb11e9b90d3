package com.server.auditor.ssh.client.models;

/** A free (student) plan: days left (negative once over). */
public final class FreeAccount extends SyncState {

    private final long daysLeft;

    public FreeAccount(boolean syncEnabled, long daysLeft) {
        super(syncEnabled);
        this.daysLeft = daysLeft;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    @Override
    public boolean isActive() {
        return daysLeft >= 0;
    }
}

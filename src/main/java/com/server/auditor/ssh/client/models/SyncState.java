package com.server.auditor.ssh.client.models;

/**
 * The account as the profile screen shows it: a guest, or a signed-in account of one kind.
 * isSyncEnabled tells whether its data syncs.
 */
public abstract class SyncState {

    private final boolean syncEnabled;

    protected SyncState(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    /** Whether a screen has already acted on this state; nothing marks a state handled. */
    public boolean isHandled() {
        return false;
    }

    /** Whether the account's plan still runs; a guest has none. */
    public boolean isActive() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(sync=" + syncEnabled + ")";
    }
}

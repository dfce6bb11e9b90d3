package com.server.auditor.ssh.client.models;

/** A signed-in account on the free plan, with no period running. */
public final class FreeState extends SyncState {
    public FreeState(boolean syncEnabled) {
        super(syncEnabled);
    }
}

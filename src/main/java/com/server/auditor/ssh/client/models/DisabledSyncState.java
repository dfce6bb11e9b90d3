package com.server.auditor.ssh.client.models;

/** Signed in, with the account not active on this device (sync off). */
public final class DisabledSyncState extends SyncState {
    public DisabledSyncState() {
        super(false);
    }
}

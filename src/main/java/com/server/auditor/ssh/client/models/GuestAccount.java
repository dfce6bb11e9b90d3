package com.server.auditor.ssh.client.models;

/** Nobody is signed in. */
public final class GuestAccount extends SyncState {
    public GuestAccount() {
        super(false);
    }
}

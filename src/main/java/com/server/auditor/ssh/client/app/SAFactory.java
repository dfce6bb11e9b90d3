package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/** Hands out the account services; the credentials requests go through the sync service. */
public final class SAFactory {

    private static final SAFactory INSTANCE = new SAFactory();

    public static SAFactory getInstance() {
        return INSTANCE;
    }

    public SyncServiceHelper getAuthRepository() {
        return App.getInstance().getSyncServiceHelper();
    }
}

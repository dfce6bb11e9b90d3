package com.server.auditor.ssh.client.utils.sync;

import com.server.auditor.ssh.client.app.App;

/**
 * Starts a full sync with the account and tells the listeners once it has ended. The sync
 * service sends nothing while no account is joined, so a run ends as soon as it is started.
 */
public final class SyncHelper {

    /** Told when a sync run has ended. */
    public interface Listener {
        void onFinished();
    }

    private SyncHelper() {
    }

    public static void startSync(Listener listener) {
        App.getInstance().getSyncServiceHelper().startFullSync();
        listener.onFinished();
    }
}

package com.server.auditor.ssh.client.utils.sync;

import android.os.Bundle;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

/**
 * Starts a full sync with the account and tells the listener once it has ended (at once when no
 * sync runs: signed out, or sync off).
 */
public final class SyncHelper {

    /** Told when a sync run has ended. */
    public interface Listener {
        void onFinished();
    }

    private SyncHelper() {
    }

    public static void startSync(Listener listener) {
        SyncServiceHelper service = App.getInstance().getSyncServiceHelper();
        SyncCallbackResultReceiver ended = new SyncCallbackResultReceiver() {
            @Override
            public void onServiceCallback(int status, Bundle bundle) {
                if ("action_full_sync".equals(bundle.getString("bundle_action"))) {
                    service.removeListener(this);
                    listener.onFinished();
                }
            }
        };
        service.addListener(ended);
        if (!service.startFullSync()) {
            service.removeListener(ended);
            listener.onFinished();
        }
    }
}

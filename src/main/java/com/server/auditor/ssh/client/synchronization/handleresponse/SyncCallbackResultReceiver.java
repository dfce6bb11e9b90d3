package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/**
 * Told the result of each account-server call: the HTTP status code and a bundle whose
 * "bundle_action" names the call ("action_login", "action_registration", ...).
 */
public interface SyncCallbackResultReceiver {
    void onServiceCallback(int statusCode, Bundle bundle);
}

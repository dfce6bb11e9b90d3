package com.server.auditor.ssh.client.synchronization;

import android.app.Activity;

/**
 * Starts the exchange of changed rows with the account's sync server. Saving marks each row
 * for sync; the account area adds the upload that this starts.
 */
public class SyncServiceHelper {

    /** Sends every row marked for sync; nothing is sent while no account is joined. */
    public void startFullSync() {
    }

    /**
     * Sends a store purchase's token and plan to the account; nothing is sent while no account
     * is joined.
     */
    public void updateSubscription(Activity activity, String token, String sku) {
    }
}

/*
 * Click handler for the enable-sync button on the unsynced-logout screen opened from the account
 * screen; it forwards the view to the activity.
 */
package com.server.auditor.ssh.client.settings;

import android.view.View;

public final class EnableSyncLogoutClickListener implements View.OnClickListener {
    private final UnsyncedLogoutActivity activity;

    public EnableSyncLogoutClickListener(UnsyncedLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onEnableSyncLogoutClick(view);
    }
}

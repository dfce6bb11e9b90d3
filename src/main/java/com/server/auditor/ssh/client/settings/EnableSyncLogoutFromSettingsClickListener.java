/*
 * Click handler that forwards a tap on the enable-sync button to UnsyncedLogoutActivity's handler
 * for logouts started from settings.
 */
package com.server.auditor.ssh.client.settings;

import android.view.View;

public final class EnableSyncLogoutFromSettingsClickListener implements View.OnClickListener {
    private final UnsyncedLogoutActivity activity;

    public EnableSyncLogoutFromSettingsClickListener(UnsyncedLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onEnableSyncLogoutFromSettingsClick(view);
    }
}

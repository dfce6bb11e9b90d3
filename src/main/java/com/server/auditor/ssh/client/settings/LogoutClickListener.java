/*
 * Forwards a tap on the logout button, on the screen opened from settings, to the activity, which
 * then asks for confirmation.
 */
package com.server.auditor.ssh.client.settings;

import android.view.View;

public final class LogoutClickListener implements View.OnClickListener {
    private final UnsyncedLogoutActivity activity;

    public LogoutClickListener(UnsyncedLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onLogoutClick(view);
    }
}

/*
 * Forwards a tap on the logout button, on the screen opened from the account screen, to the
 * activity's confirmation step.
 */
package com.server.auditor.ssh.client.settings;

import android.view.View;

public final class LogoutFromAccountClickListener implements View.OnClickListener {
    private final UnsyncedLogoutActivity activity;

    public LogoutFromAccountClickListener(UnsyncedLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onLogoutFromAccountClick(view);
    }
}

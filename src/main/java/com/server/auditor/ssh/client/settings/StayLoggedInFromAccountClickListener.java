/*
 * Forwards a tap on the stay-logged-in button, for the screen opened from the account screen, to
 * the activity, which closes itself.
 */
package com.server.auditor.ssh.client.settings;

import android.view.View;

public final class StayLoggedInFromAccountClickListener implements View.OnClickListener {
    private final UnsyncedLogoutActivity activity;

    public StayLoggedInFromAccountClickListener(UnsyncedLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onStayLoggedInFromAccountClick(view);
    }
}

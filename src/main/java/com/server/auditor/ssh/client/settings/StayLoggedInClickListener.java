/*
 * Forwards a tap on the stay-logged-in button, for the screen opened from settings, to the
 * activity, which just closes.
 */
package com.server.auditor.ssh.client.settings;

import android.view.View;

public final class StayLoggedInClickListener implements View.OnClickListener {
    private final UnsyncedLogoutActivity activity;

    public StayLoggedInClickListener(UnsyncedLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onStayLoggedInClick(view);
    }
}

/*
 * Routes every click to SshNavigationDrawerActivity.onViewClicked and passes the clicked view
 * through unchanged.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

public final class DrawerActivityClickListener implements View.OnClickListener {
    private final SshNavigationDrawerActivity activity;

    public DrawerActivityClickListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        this.activity.onViewClicked(it);
    }
}

/*
 * Forwards the floating action menu's open/closed toggle flag to the drawer activity's
 * onFabMenuToggled and does nothing else itself.
 */
package com.server.auditor.ssh.client.navigation;

import com.github.clans.fab.FloatingActionMenu;

public final class DrawerMenuListener implements FloatingActionMenu.OnMenuToggleListener {
    private final SshNavigationDrawerActivity activity;

    public DrawerMenuListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMenuToggle(boolean z) {
        this.activity.onFabMenuToggled(z);
    }
}

/*
 * HostConnector connection callback that hands its Long result straight to the activity's
 * BadgeUpdater.update, without checking or changing it.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.groups.HostConnector;

public final class DrawerBadgeObserver implements HostConnector.ConnectionCallback {
    private final SshNavigationDrawerActivity.BadgeUpdater activity;

    public DrawerBadgeObserver(SshNavigationDrawerActivity.BadgeUpdater activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Long it) {
        this.activity.update(it);
    }
}

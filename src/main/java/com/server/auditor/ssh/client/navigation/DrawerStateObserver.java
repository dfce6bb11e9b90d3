/*
 * Raw LiveData observer that casts each emitted value to Boolean and passes it, with the activity,
 * to the static onDrawerStateChanged. A non-Boolean value would throw ClassCastException.
 */
package com.server.auditor.ssh.client.navigation;

public final class DrawerStateObserver implements androidx.lifecycle.Observer {
    private final SshNavigationDrawerActivity activity;

    public DrawerStateObserver(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        SshNavigationDrawerActivity.onDrawerStateChanged(this.activity, (Boolean) obj);
    }
}

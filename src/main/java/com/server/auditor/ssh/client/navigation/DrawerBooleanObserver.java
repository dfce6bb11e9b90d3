/*
 * Forwards each LiveData value to the activity's onStateChanged. The value is cast to Boolean, so
 * the observed data must hold Booleans or null.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

public final class DrawerBooleanObserver
        implements Observer
{
    private final SshNavigationDrawerActivity activity;

    public DrawerBooleanObserver(SshNavigationDrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value)
    {
        activity.onStateChanged((Boolean)value);
    }
}

/*
 * Wraps the activity's runDeferredAction in a Runnable, so it can be handed to anything that takes
 * one.
 */
package com.server.auditor.ssh.client.navigation;

public final class DrawerActivityRunnable
        implements Runnable
{
    private final SshNavigationDrawerActivity activity;

    public DrawerActivityRunnable(SshNavigationDrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.runDeferredAction();
    }
}

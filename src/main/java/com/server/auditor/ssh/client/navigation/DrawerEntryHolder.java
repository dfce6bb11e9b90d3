/*
 * Implements the history connection listener interface and keeps the HistoryHandler it is given.
 * The class declares no methods beyond its constructor.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.history.HistoryConnectionHandler;

public final class DrawerEntryHolder
        implements HistoryConnectionHandler.HistoryListener
{
    private final SshNavigationDrawerActivity.HistoryHandler listener;

    public DrawerEntryHolder(SshNavigationDrawerActivity.HistoryHandler listener)
    {
        this.listener = listener;
    }
}

/*
 * Connects hosts through SshNavigationDrawerActivity. The HostConnector base receives the context,
 * callback, remover, opener and database adapter unchanged, while connectHost is overridden so
 * each connection request goes to the activity's connectToHost.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.groups.HostConnector;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.listeners.ConnectionOpener;
import com.server.auditor.ssh.client.utils.connections.ConnectionRemover;

class HostsAdapterListener extends HostConnector {
    final SshNavigationDrawerActivity this$0;

    HostsAdapterListener(SshNavigationDrawerActivity sshNavigationDrawerActivity, Context context, ConnectionCallback connectionCallback, ConnectionRemover connectionRemover, ConnectionOpener connectionOpener, HostsDBAdapter hostsDBAdapter) {
        super(context, connectionCallback, connectionRemover, connectionOpener, hostsDBAdapter);
        this.this$0 = sshNavigationDrawerActivity;
    }

    @Override
    public void connectHost(long id, Host host) {
        // The id argument is ignored, so only the Host object reaches the activity.
        this.this$0.connectToHost(host);
    }
}

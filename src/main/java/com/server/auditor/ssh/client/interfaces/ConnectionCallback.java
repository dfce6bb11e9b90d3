package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

/** What the screen that holds the history list does with an entry. */
public interface ConnectionCallback {
    void onAddToHost(Connection connection);

    void onConnectionSelected(UsedHost host);

    /** Shows the entry's details. */
    void onUsedHostSelected(UsedHost host);
}

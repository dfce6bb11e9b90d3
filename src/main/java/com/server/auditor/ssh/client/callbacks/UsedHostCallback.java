package com.server.auditor.ssh.client.callbacks;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

/** What the history list asks of the launcher. */
public interface UsedHostCallback {
    /** An entry's details. */
    void onUsedHostSelected(UsedHost host);

    /** An entry to connect to again (through its saved host while that exists). */
    void onConnectionSelected(Connection connection);

    /** A connection to open again as it is. */
    void onConnectionReopened(Connection connection);
}

package com.server.auditor.ssh.client.listeners;

import com.server.auditor.ssh.client.models.connections.Connection;

/** Opens a terminal session for a connection. */
public interface ConnectionOpener {
    void open(Connection connection);
}

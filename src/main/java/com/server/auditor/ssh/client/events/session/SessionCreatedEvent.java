package com.server.auditor.ssh.client.events.session;

import com.server.auditor.ssh.client.models.connections.Connection;

/** Posted when a terminal session has been made for a connection, before it connects. */
public class SessionCreatedEvent {

    public final Connection connection;

    public SessionCreatedEvent(Connection connection) {
        this.connection = connection;
    }
}

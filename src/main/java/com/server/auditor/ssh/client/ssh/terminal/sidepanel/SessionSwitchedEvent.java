package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The side drawer opened on a terminal tab: its session id and connection.
 */
public class SessionSwitchedEvent {
    private final Integer tabId;
    private final Connection connection;

    public SessionSwitchedEvent(Integer tabId, Connection connection) {
        this.tabId = tabId;
        this.connection = connection;
    }

    public Integer getTabId() {
        return tabId;
    }

    public Connection getConnection() {
        return connection;
    }
}

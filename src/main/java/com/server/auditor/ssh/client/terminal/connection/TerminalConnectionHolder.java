package com.server.auditor.ssh.client.terminal.connection;

import com.server.auditor.ssh.client.models.ActiveConnection;

import lib.terminal.core.session.TerminalSession;
import lib.terminal.core.session.transport.SessionTransport;

/**
 * One open terminal: the connection it was opened for, its byte channel and its session.
 */
public class TerminalConnectionHolder {

    private final ActiveConnection activeConnection;
    private final TerminalSession session;

    public TerminalConnectionHolder(ActiveConnection activeConnection, TerminalSession session) {
        this.activeConnection = activeConnection;
        this.session = session;
    }

    public ActiveConnection getActiveConnection() {
        return activeConnection;
    }

    /** The byte channel (SSH, Telnet, local or Mosh). */
    public SessionTransport getConnection() {
        return session.getTransport();
    }

    public TerminalSession getSession() {
        return session;
    }
}

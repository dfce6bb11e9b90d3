package com.server.auditor.ssh.client.sessions.events;

/**
 * The list of open connections changed.
 */
public class ActiveConnectionsChangedEvent {
}

/*
 * Carries the type and id of the connection whose session has connected.
 */
package com.server.auditor.ssh.client.events.session;

import core.ssh.lib.sessions.model.type.SessionType;

/** Posted when a session's connection is up. */
public class SessionConnectedEvent {

    public final SessionType sessionType;
    public final long connectionId;

    public SessionConnectedEvent(SessionType sessionType, long connectionId) {
        this.sessionType = sessionType;
        this.connectionId = connectionId;
    }
}

package com.server.auditor.ssh.client.events.session;

import core.ssh.lib.sessions.model.type.SessionType;

/** Posted when a session ended or could not connect. */
public class SessionDisconnectedEvent {

    public final SessionType sessionType;
    public final long connectionId;

    public SessionDisconnectedEvent(SessionType sessionType, long connectionId) {
        this.sessionType = sessionType;
        this.connectionId = connectionId;
    }
}

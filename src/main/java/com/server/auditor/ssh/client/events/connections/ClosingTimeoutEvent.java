package com.server.auditor.ssh.client.events.connections;

/** The app went to the background: open sessions may close after this many milliseconds. */
public class ClosingTimeoutEvent {
    public final long timeout;

    public ClosingTimeoutEvent(long timeout) {
        this.timeout = timeout;
    }
}

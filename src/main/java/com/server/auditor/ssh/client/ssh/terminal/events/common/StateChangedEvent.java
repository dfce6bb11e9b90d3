package com.server.auditor.ssh.client.ssh.terminal.events.common;

/** Posted when a list the terminal's side panel shows has changed. */
public class StateChangedEvent {
    public final boolean state;

    public StateChangedEvent(boolean state) {
        this.state = state;
    }
}

package com.server.auditor.ssh.client.ssh.terminal.history;

/**
 * The history panel's selection mode started (true) or ended (false).
 */
public class ActionModeEvent {
    private final boolean active;

    public ActionModeEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}

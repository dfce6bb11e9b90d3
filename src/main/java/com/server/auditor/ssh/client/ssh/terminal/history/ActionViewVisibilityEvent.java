package com.server.auditor.ssh.client.ssh.terminal.history;

/**
 * An action view (such as a search field) of the side panel was shown or hidden.
 */
public class ActionViewVisibilityEvent {
    private final boolean visible;

    public ActionViewVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}

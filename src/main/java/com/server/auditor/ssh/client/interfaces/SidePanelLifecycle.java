package com.server.auditor.ssh.client.interfaces;

/**
 * What the terminal's side drawer tells the panel it shows.
 */
public interface SidePanelLifecycle {
    void onPanelShown();

    void onPanelHidden();

    /** A key pressed while the panel is shown; true when the panel used it. */
    boolean onKeyDown(int keyCode);
}

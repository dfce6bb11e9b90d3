package com.server.auditor.ssh.client.ssh.terminal.tabs;

import com.server.auditor.ssh.client.ssh.terminal.TerminalPage;

/** Hands the chosen row of a tab's menu to the manager, with the tab it was opened for. */
class TabMenuActionCallback {

    private final TerminalTabManager manager;
    private final int sessionId;
    private final TerminalPage page;
    private final int position;

    TabMenuActionCallback(TerminalTabManager manager, int sessionId, TerminalPage page, int position) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.page = page;
        this.position = position;
    }

    void onActionSelected(int action) {
        manager.handleTabMenuAction(sessionId, page, position, action);
    }
}

/*
 * Send-side PanelListener handed to the history page. Each selected command goes to
 * TerminalSnippetManager.sendSnippet along with the SidePanelManager captured at construction,
 * which picks the terminal tab to write to.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.PanelListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

public final class SendSnippetCallback implements PanelListener {
    private final TerminalSnippetManager snippetManager;
    private final SidePanelManager sidePanelManager;

    public SendSnippetCallback(TerminalSnippetManager terminalSnippetManager, SidePanelManager sidePanelManager) {
        this.snippetManager = terminalSnippetManager;
        this.sidePanelManager = sidePanelManager;
    }

    @Override
    public final void onSnippetSelected(SnippetItem snippetItem) {
        this.snippetManager.sendSnippet(this.sidePanelManager, snippetItem);
    }
}

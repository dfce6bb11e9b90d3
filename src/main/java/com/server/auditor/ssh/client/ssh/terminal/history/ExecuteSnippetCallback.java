/*
 * Execute-side PanelListener handed to the snippets page. Each selected snippet goes to
 * TerminalSnippetManager.executeSnippet together with the SidePanelManager captured at
 * construction, which identifies the terminal tab and the panel's click listener.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.PanelListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

public final class ExecuteSnippetCallback implements PanelListener {
    private final TerminalSnippetManager snippetManager;
    private final SidePanelManager sidePanelManager;

    public ExecuteSnippetCallback(TerminalSnippetManager terminalSnippetManager, SidePanelManager sidePanelManager) {
        this.snippetManager = terminalSnippetManager;
        this.sidePanelManager = sidePanelManager;
    }

    @Override
    public final void onSnippetSelected(SnippetItem snippetItem) {
        this.snippetManager.executeSnippet(this.sidePanelManager, snippetItem);
    }
}

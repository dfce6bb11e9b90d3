package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * A snippet or a past command picked in a side panel.
 */
public interface PanelListener {
    void onSnippetSelected(SnippetItem snippetItem);
}

/*
 * Builds the commands side panel for a terminal tab and writes chosen snippets or history commands
 * into that tab's terminal session. createCommandsPanel wires ExecuteSnippetCallback and
 * SendSnippetCallback back to this manager, so both selection paths end in runSnippet. runSnippet
 * looks up the session by tab id on every call.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SnippetManager;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

import lib.terminal.core.session.TerminalSession;

public class TerminalSnippetManager implements SnippetManager {
    public SidePanel createCommandsPanel(SidePanelManager sidePanelManager) {
        TerminalSession terminalSession = SessionManager.getInstance().getTerminalSession(sidePanelManager.getTabId());
        ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sidePanelManager.getTabId());
        CommandsPanelFragment commandsPanelFragment = new CommandsPanelFragment();
        // History commands and connection type are set only when the tab has a terminal session;
        // otherwise both stay null and updateHistoryTab leaves the history tab untouched.
        if (terminalSession != null) {
            commandsPanelFragment.setHistoryCommands(activeConnection.getHistoryCommands());
            commandsPanelFragment.setConnectionType(sidePanelManager.getConnection().getType());
        }
        commandsPanelFragment.setExecuteListener(new ExecuteSnippetCallback(this, sidePanelManager));
        commandsPanelFragment.setSendListener(new SendSnippetCallback(this, sidePanelManager));
        return commandsPanelFragment;
    }

    private void runSnippet(SnippetItem snippetItem, SidePanelManager sidePanelManager) {
        // A null snippet does nothing. With a snippet, the side panel's click listener is called
        // with a null view even when the tab has no session to write to.
        if (snippetItem != null) {
            TerminalSession terminalSession = SessionManager.getInstance().getTerminalSession(sidePanelManager.getTabId());
            AppPreferences preferences = TermiusStorage.getInstance().getPreferences();
            if (terminalSession != null) {
                // Same key and default as the execute switch. With it on, the script ls -la is
                // written as ls -la followed by a newline; with it off, only ls -la is written.
                if (preferences.getBoolean("key_sidepanel_command_execute", true)) {
                    // a trailing newline makes the terminal run the command right away
                    StringBuilder sb = new StringBuilder();
                    sb.append(snippetItem.getScript());
                    sb.append("\n");
                    terminalSession.write(sb.toString());
                } else {
                    terminalSession.write(snippetItem.getScript());
                }
            }
            sidePanelManager.getClickListener().onClick(null);
        }
    }

    public void executeSnippet(SidePanelManager sidePanelManager, SnippetItem snippetItem) {
        runSnippet(snippetItem, sidePanelManager);
    }

    public void sendSnippet(SidePanelManager sidePanelManager, SnippetItem snippetItem) {
        runSnippet(snippetItem, sidePanelManager);
    }
}

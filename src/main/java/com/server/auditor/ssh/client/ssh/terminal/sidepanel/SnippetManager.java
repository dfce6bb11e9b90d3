package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

/**
 * Marks what builds a side panel of snippets for a terminal tab.
 */
public interface SnippetManager {
}

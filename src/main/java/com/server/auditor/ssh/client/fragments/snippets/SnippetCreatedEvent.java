package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * A snippet was saved (from its editor, or from the terminal's command history).
 */
public class SnippetCreatedEvent {
    private final SnippetItem snippetItem;

    public SnippetCreatedEvent(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }
}

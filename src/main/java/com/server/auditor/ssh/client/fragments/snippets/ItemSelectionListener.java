package com.server.auditor.ssh.client.fragments.snippets;

/**
 * The snippet list's callback as its host sees it: an edit asks for the snippet or knock sequence
 * by its local id; a delete needs nothing more.
 */
public abstract class ItemSelectionListener implements SnippetsCallback {

    public abstract void onSnippetSelected(long localId);

    public abstract void onPortKnockingSelected(long localId);

    @Override
    public void onItemsDeleted() {
    }

    @Override
    public void editSnippet(long snippetId) {
        onSnippetSelected(snippetId);
    }

    @Override
    public void editPortKnocking(long portKnockingId) {
        onPortKnockingSelected(portKnockingId);
    }
}

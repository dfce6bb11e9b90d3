/*
 * Snippet action that, when triggered, calls pasteKey on the SelectionFragment it was built with.
 */
package com.server.auditor.ssh.client.identity.ui;

public final class PasteKeyAction implements SelectionFragment.SnippetCallback {

    private final SelectionFragment fragment;

    public PasteKeyAction(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
        fragment.pasteKey();
    }
}

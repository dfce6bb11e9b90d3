/*
 * Snippet action that, when triggered, calls importKey on the SelectionFragment it was built with,
 * and does nothing else.
 */
package com.server.auditor.ssh.client.identity.ui;

public final class ImportKeyAction implements SelectionFragment.SnippetCallback {

    private final SelectionFragment fragment;

    public ImportKeyAction(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
        fragment.importKey();
    }
}

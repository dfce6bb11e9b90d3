/*
 * Snippet action that, when triggered, calls generateKey on the SelectionFragment it was built
 * with, and does nothing else.
 */
package com.server.auditor.ssh.client.identity.ui;

public final class GenerateKeyAction implements SelectionFragment.SnippetCallback {

    private final SelectionFragment fragment;

    public GenerateKeyAction(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
        fragment.generateKey();
    }
}

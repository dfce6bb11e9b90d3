/*
 * Snippet action that, when triggered, calls the static SelectionFragment.createIdentity and
 * passes it the fragment this action was built with.
 */
package com.server.auditor.ssh.client.identity.ui;

public final class CreateIdentityAction implements SelectionFragment.SnippetCallback {

    private final SelectionFragment fragment;

    public CreateIdentityAction(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
        SelectionFragment.createIdentity(fragment);
    }
}

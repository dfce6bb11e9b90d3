/*
 * Pairs a fixed SnippetCallback with a fragment. Each click passes that callback and the clicked
 * view to onActionClick, so any SnippetCallback, such as CreateIdentityAction or PasteKeyAction,
 * can sit behind one listener class.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.view.View;

public final class ItemSelectClickListener implements View.OnClickListener {

    private final SelectionFragment fragment;
    private final SelectionFragment.SnippetCallback listener;

    public ItemSelectClickListener(SelectionFragment fragment,
                                   SelectionFragment.SnippetCallback listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        fragment.onActionClick(listener, view);
    }
}

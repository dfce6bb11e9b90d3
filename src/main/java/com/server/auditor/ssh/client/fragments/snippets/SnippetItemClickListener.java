/*
 * Sends a row click to the SnippetActionHandler, passing both the row view given at construction
 * and the view that received the click.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class SnippetItemClickListener implements View.OnClickListener {
    private final SnippetListAdapter.SnippetActionHandler fragment;
    private final View view;

    public SnippetItemClickListener(SnippetListAdapter.SnippetActionHandler fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        fragment.onSnippetItemClick(view, v);
    }
}

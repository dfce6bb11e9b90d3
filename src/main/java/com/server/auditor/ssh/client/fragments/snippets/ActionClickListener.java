/*
 * Forwards each click to the SnippetActionHandler given at construction, passing the clicked view
 * to its onActionClick; the handler is the only state held.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener
{
    private final SnippetListAdapter.SnippetActionHandler handler;
    
    public ActionClickListener(final SnippetListAdapter.SnippetActionHandler delegate) {
        this.handler = delegate;
    }
    
    @Override
    public final void onClick(final View view) {
        this.handler.onActionClick(view);
    }
}

/*
 * Each instance carries one SnippetActionsListener, so a single static click handler can serve
 * many views, each with its own listener.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

/**
 * Routes clicks to the static SnippetListAdapter.ClickHandler.handleClick together with the stored
 * listener.
 */
public final class ButtonClickListener implements View.OnClickListener
{
    private final SnippetListAdapter.SnippetActionsListener listener;
    
    public ButtonClickListener(final SnippetListAdapter.SnippetActionsListener delegate) {
        this.listener = delegate;
    }
    
    @Override
    public final void onClick(final View view) {
        SnippetListAdapter.ClickHandler.handleClick(this.listener, view);
    }
}

package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

/**
 * Routes clicks to the static SnippetsAdapter.ClickHandler.handleClick together with the stored
 * listener.
 */
public final class ButtonClickListener implements View.OnClickListener
{
    private final SnippetsAdapter.SnippetActionsListener listener;
    
    public ButtonClickListener(final SnippetsAdapter.SnippetActionsListener delegate) {
        this.listener = delegate;
    }
    
    @Override
    public final void onClick(final View view) {
        SnippetsAdapter.ClickHandler.handleClick(this.listener, view);
    }
}

package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Binds one panel layout and its label to a click. The clicked view is passed as the third
 * argument to SnippetFragment.clearDefaultHosts.
 */
public final class TogglePanelClickListener implements View.OnClickListener
{
    private final SnippetFragment fragment;
    private final RelativeLayout layout;
    private final TextView textView;
    
    public TogglePanelClickListener(final SnippetFragment snippetFragment, final RelativeLayout relativeLayout, final TextView textView) {
        this.fragment = snippetFragment;
        this.layout = relativeLayout;
        this.textView = textView;
    }
    
    @Override
    public final void onClick(final View view) {
        this.fragment.clearDefaultHosts(this.layout, this.textView, view);
    }
}

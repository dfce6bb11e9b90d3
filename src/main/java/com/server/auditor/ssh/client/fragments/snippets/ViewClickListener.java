/*
 * Forwards each click, with its fragment, to the static SnippetFragment.onHostsPickerClick; the
 * listener keeps only that fragment reference.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener
{
    private final SnippetFragment fragment;
    
    public ViewClickListener(final SnippetFragment snippetFragment) {
        this.fragment = snippetFragment;
    }
    
    @Override
    public final void onClick(final View view) {
        SnippetFragment.onHostsPickerClick(this.fragment, view);
    }
}

/*
 * Forwards a click to the static PortKnockingHostFragment.cancelSelection, passing the fragment it
 * was built with and the clicked view.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class SnippetListClickListener implements View.OnClickListener {
    private final PortKnockingHostFragment fragment;

    public SnippetListClickListener(PortKnockingHostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PortKnockingHostFragment.cancelSelection(fragment, v);
    }
}

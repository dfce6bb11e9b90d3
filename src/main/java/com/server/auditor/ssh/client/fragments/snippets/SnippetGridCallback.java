/*
 * Whenever AdaptiveGridController swaps in a new GridLayoutManager, this callback passes it to the
 * fragment's onLayoutReady so the fragment can adopt it.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.recyclerview.widget.GridLayoutManager;

import com.server.auditor.ssh.client.ui.AdaptiveGridController;

public final class SnippetGridCallback implements AdaptiveGridController.GridLayoutCallback {
    private final PortKnockingHostFragment fragment;

    public SnippetGridCallback(PortKnockingHostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutManagerChanged(GridLayoutManager layoutManager) {
        fragment.onLayoutReady(layoutManager);
    }
}

/*
 * Connects RefreshNotifier reload callbacks to one SnippetsFragment: each reload call asks that
 * fragment to refresh its items.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.utils.refresh.RefreshNotifier;

public final class ReloadAction implements RefreshNotifier.Listener {
    private final SnippetsFragment model;

    public ReloadAction(SnippetsFragment model) {
        this.model = model;
    }

    @Override
    public final void reload() {
        model.refreshItems();
    }
}

package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

import java.util.List;

/** Takes the default hosts picked for the edited snippet and shows them in its hosts row. */
class HostsSelectionCallback implements SnippetFragment.HostsSelectionListener {
    private final SnippetFragment fragment;

    HostsSelectionCallback(SnippetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHostsSelected(List<SnippetHostDBModel> selectedHosts) {
        fragment.selectedHosts.clear();
        fragment.selectedHosts.addAll(selectedHosts);
        fragment.updateHostsLabel();
    }
}

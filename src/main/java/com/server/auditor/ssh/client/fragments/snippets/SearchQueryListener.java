package com.server.auditor.ssh.client.fragments.snippets;

import androidx.appcompat.widget.SearchView;

/** The snippet list's search field: each change of the text filters the list. */
class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final SnippetsFragment fragment;

    SearchQueryListener(SnippetsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        fragment.searchQuery = text == null ? "" : text;
        fragment.applyFilter(fragment.searchQuery);
        return true;
    }
}

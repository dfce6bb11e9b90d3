/*
 * Passes the search text to KnownHostsListFragment.applyFilter on every change and on submit, so
 * the list filters live while typing.
 */
package com.server.auditor.ssh.client.knownhosts;

import androidx.appcompat.widget.SearchView;

class KnownHostsSearchListener implements SearchView.OnQueryTextListener {

    final KnownHostsListFragment fragment;

    KnownHostsSearchListener(KnownHostsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.applyFilter(query);
        // Returning true consumes the submit so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.applyFilter(newText);

        return true;
    }
}

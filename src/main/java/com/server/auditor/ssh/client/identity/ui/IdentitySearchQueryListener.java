/*
 * Forwards every search text change and every submit to SelectionFragment.queryGroupsWithFilter,
 * so the list filters as the user types and again on submit.
 */
package com.server.auditor.ssh.client.identity.ui;

import androidx.appcompat.widget.SearchView;

class IdentitySearchQueryListener implements SearchView.OnQueryTextListener {

    final SelectionFragment fragment;

    IdentitySearchQueryListener(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.queryGroupsWithFilter(query);
        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.queryGroupsWithFilter(newText);
        return true;
    }
}

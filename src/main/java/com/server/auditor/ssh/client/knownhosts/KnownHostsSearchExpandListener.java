/*
 * Handles the known-hosts search action view: on expand it tints the search view by theme, puts
 * the fragment into search mode and posts FlagHolder(false); on collapse it leaves all work to the
 * fragment's onSearchCollapsed.
 */
package com.server.auditor.ssh.client.knownhosts;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ViewUtils;

class KnownHostsSearchExpandListener implements MenuItem.OnActionExpandListener {

    final KnownHostsListFragment fragment;

    KnownHostsSearchExpandListener(KnownHostsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        if (TermiusStorage.getInstance().getThemeId() == 0) {
            ViewUtils.applyColor(fragment.searchView,
                    fragment.getResources().getColor(R.color.black_alpha_100));
        } else {
            ViewUtils.applyColor(fragment.searchView,
                    fragment.getResources().getColor(R.color.white));
        }

        // Only the expand side sets this field here; collapsing delegates wholly to the fragment.
        fragment.isSearchMode = true;

        EventBus.getInstance().post(new FlagHolder(false));

        // Returning true lets the menu item's action view expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        fragment.onSearchCollapsed();
        return true;
    }
}

/*
 * Reacts to the search action view opening and closing in SelectionFragment by tinting the search
 * view, switching the fragment's search fields and posting a FlagHolder on the event bus: false on
 * expand, true on collapse. It writes fragment fields directly, so it depends on their
 * package-level access.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;

class IdentitySearchMenuListener implements MenuItem.OnActionExpandListener {

    final SelectionFragment fragment;

    IdentitySearchMenuListener(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Theme id 0 tints with the black color resource; any other theme uses white.
        if (TermiusStorage.getInstance().getThemeId() == 0) {
            ViewUtils.applyColor(fragment.searchView,
                    fragment.getResources().getColor(R.color.black_alpha_100));
        } else {
            ViewUtils.applyColor(fragment.searchView,
                    fragment.getResources().getColor(R.color.white));
        }
        fragment.onSearchExpanded();
        fragment.isSearchMode = true;

        EventBus.getInstance().post(new FlagHolder(false));

        // Returning true lets the menu item's action view expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        ViewUtils.applyColor(fragment.searchView,
                ThemeUtils.getThemeAttributeValue(fragment.getContext(),
                        R.attr.toolbarElementColor));

        // The empty state is refreshed from listItems as it stands now, before onSearchCollapsed
        // runs and before the filter text is reset.
        fragment.emptyStateHelper.updateSearchState(fragment.listItems.size() == 0, null);
        fragment.onSearchCollapsed();

        // The filter becomes an empty string rather than null, and search mode is turned off.
        fragment.filterText = "";
        fragment.isSearchMode = false;

        EventBus.getInstance().post(new FlagHolder(true));

        return true;
    }
}

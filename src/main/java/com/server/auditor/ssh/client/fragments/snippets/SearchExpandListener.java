/*
 * Ties the search action item's expand and collapse to SnippetsFragment. Expanding tints the
 * toolbar by theme, posts FlagHolder(false) on the shared EventBus and sets menuLocked. Collapsing
 * undoes these steps and also hides search and resets the filter to an empty query. Both handlers
 * return true, so the action view always changes state.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

    final SnippetsFragment fragment;

    SearchExpandListener(SnippetsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true lets the collapse go ahead. Restores the theme's toolbar tint, unlocks the
     * menu and clears the query, showing every item again.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        ViewUtils.setToolbarElementsColor(fragment.toolbar, ThemeUtils.getThemeAttributeValue(fragment.getContext(), R.attr.toolbarElementColor));
        fragment.setSearchVisible(false);
        fragment.menuLocked = false;
        // searchQuery is cleared before applyFilter reads it, so the filter runs on the empty
        // string.
        fragment.searchQuery = "";
        fragment.applyFilter(fragment.searchQuery);
        EventBus.getInstance().post(new FlagHolder(true));

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        // Theme id 0 tints with black_alpha_100; any other id tints with white.
        if (TermiusStorage.getInstance().getThemeId() == 0) {

            ViewUtils.setToolbarElementsColor(fragment.toolbar, fragment.getResources()
                    .getColor(R.color.black_alpha_100));

        } else {

            ViewUtils.setToolbarElementsColor(fragment.toolbar, fragment.getResources()
                    .getColor(R.color.white));
        }

        EventBus.getInstance().post(new FlagHolder(false));
        fragment.menuLocked = true;

        return true;
    }
}

package com.server.auditor.ssh.client.fragments.snippets;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.ui.SearchToggleEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

    final SnippetsFragment fragment;

    SearchExpandListener(SnippetsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true lets the collapse go ahead. Restores the theme's toolbar tint, unlocks the
     * menu and clears the query.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        ViewUtils.setTint(fragment.toolbar, ThemeUtils.getThemeAttributeValue(fragment.w(), R.attr.toolbarElementColor));
        fragment.applyMenuState(false);
        fragment.menuLocked = false;
        fragment.searchQuery = "";
        EventBusProvider.getInstance().post(new SearchToggleEvent(true));

        return true;
    }

    /**
     * Tints the toolbar black under theme 0 and white otherwise, then locks the menu while search
     * is open.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        if (AppStorage.getInstance().getThemeType() == (long) 0) {

            ViewUtils.setTint(fragment.toolbar, fragment.J()
                    .getColor(R.color.black_alpha_100));

        } else {

            ViewUtils.setTint(fragment.toolbar, fragment.J()
                    .getColor(R.color.white));
        }

        EventBusProvider.getInstance().post(new SearchToggleEvent(false));
        fragment.menuLocked = true;

        return true;
    }
}

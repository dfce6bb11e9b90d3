package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

/** The search item of a list's menu: its field and what it tells the list. */
public class SearchViewHelper {
    private final MenuItem searchItem;

    public SearchViewHelper(Activity activity, MenuItem searchItem) {
        this.searchItem = searchItem;
    }

    private SearchView getSearchView() {
        return (SearchView) searchItem.getActionView();
    }

    /** The field takes the toolbar's whole width and its hint is the item's title. */
    public void setup() {
        SearchView searchView = getSearchView();
        if (searchView != null) {
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setQueryHint(searchItem.getTitle());
        }
    }

    public void setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        searchItem.setOnActionExpandListener(listener);
    }

    public void setQueryListener(SearchView.OnQueryTextListener listener) {
        SearchView searchView = getSearchView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(listener);
        }
    }
}

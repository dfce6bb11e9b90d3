/*
 * Reuses the snippets list as a picker. Loaded entries are cut down to item type 0 before the base
 * fragment sees them. A tap hands the snippet at that position to the selection listener, and item
 * checks and action modes are refused. setSelectionListener must be called before the first tap,
 * because onItemClick uses the listener without a null check.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.loader.content.Loader;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.snippets.SnippetListAdapter.ListEntry;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class SnippetSelectFragment extends SnippetsFragment {

    private ItemPickerFragment.SelectionListener<SnippetItem> selectionListener;

    /**
     * Keeps only entries whose getItemType() is 0, in their original order. For example, entries
     * of types [0, 1, 0] leave the first and third. An empty input gives an empty list.
     */
    private List<ListEntry> filterRootSnippets(List<ListEntry> entries) {
        List<ListEntry> result = new ArrayList<>();
        for (ListEntry entry : entries) {
            if (entry.getItemType() == 0) {
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public int getTitleResId() {
        return R.string.select_snippet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);

        // getDimension returns pixels as a float, and the int cast drops the fraction. Left and
        // right padding share one value.
        int horizontalPadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);

        return onCreateView;
    }

    @Override
    public void onItemClick(int position, SelectionCallback selectionCallback) {
        selectionListener.select(getSnippetItem(position));
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback selectionCallback) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<List<ListEntry>> loader, List<ListEntry> data) {
        super.onLoadFinished(loader, filterRootSnippets(data));
    }


    public void setSelectionListener(ItemPickerFragment.SelectionListener<SnippetItem> selectionListener) {
        this.selectionListener = selectionListener;
    }
}

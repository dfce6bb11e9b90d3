/*
 * Adapts the general snippets list to the terminal side panel: no headers, padding around the
 * list, and a tap hands the snippet to the PanelListener instead of starting a selection. The list
 * reloads when a SnippetCreatedEvent arrives, such as the one posted when history commands are
 * saved, and when the panel is shown with the keep-data flag set. SnippetsLoader leaves out header
 * and port knocking entries.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.snippets.SnippetCreatedEvent;
import com.server.auditor.ssh.client.fragments.snippets.SnippetListAdapter;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.PanelListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.groups.SelectionCallback;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SnippetsFragment extends com.server.auditor.ssh.client.fragments.snippets.SnippetsFragment implements SidePanel {

    PanelListener listener;

    @Override
    protected boolean hasHeaders() {
        return false;
    }

    @Override
    protected void clearSearch() {
        super.clearSearch();
    }

    public int getSnippetsCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        int padding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingTopBottom = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        // The same horizontal padding goes on both sides, and the top value is reused for the
        // bottom.
        recyclerView.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
        return fragmentView;
    }

    @Override
    public void onPanelShown() {
        // A pending reload runs here once, with the flag cleared before reloadItems.
        if (isKeepDataOnResume()) {
            setKeepDataOnResume(false);
            reloadItems();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void onPanelHidden() {

    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        // Returns false without acting on the check.
        return false;
    }

    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        // Without a listener the tap is ignored.
        if (listener != null) {
            listener.onSnippetSelected(getSnippetItem(position));
        }
    }

    @Override
    public Loader<List<SnippetListAdapter.ListEntry>> onCreateLoader(int id, Bundle args) {
        return new SnippetsLoader(getActivity());
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    @Subscribe
    public void onSnippetCreated(SnippetCreatedEvent event) {
        reloadItems();
    }

    protected static class SnippetsLoader extends ItemsLoader {

        SnippetsLoader(Context context) {
            super(context);
        }

        @Override
        protected boolean shouldAddHeader() {
            // The base method still runs, but its result is replaced by false.
            super.shouldAddHeader();
            return false;
        }

        @Override
        protected List<SnippetListAdapter.ListEntry> loadPortKnockingItems() {
            // The base load still runs, but its entries are discarded in favour of an empty list.
            super.loadPortKnockingItems();
            return new ArrayList<>();
        }
    }
}

/*
 * Reuses the base host list in a selectable, non-editing mode to pick a snippet's default hosts.
 * The caller sets the current defaults, snippet, callbacks and button before the list resumes. On
 * the first onResume, the rows of the matching hosts are ticked and the action mode opens, and its
 * creation and destruction are reported to the dismiss listener. A press of the button turns the
 * selected host rows into snippet–host links, closes the action mode, passes the links to the
 * selection listener and pops this fragment off the back stack.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.groups.HostsAdapter;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosts a snippet runs on by default: the snippet's current default hosts start selected, a tap
 * on a host selects or unselects it, and the button under the list hands the selection back to the
 * snippet editor.
 */
public class HostPickerListFragment extends BaseListFragment {

    /**
     * Starts empty, so isDefault works even if setHosts is never called; setHosts likewise turns a
     * null into an empty list.
     */
    private List<SnippetHostDBModel> hosts = new ArrayList<>();
    private SnippetItem snippetItem;
    private SnippetDismissListener dismissCallback;
    private SnippetFragment.HostsSelectionListener selectionCallback;
    private Button runButton;
    /**
     * Guards the one-time preselection: toggleSelection flips a row, so running the loop again on
     * a later resume would untick the rows the user left ticked.
     */
    private boolean preselected;

    public void setHosts(List<SnippetHostDBModel> hosts) {
        this.hosts = hosts != null ? hosts : new ArrayList<>();
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    public void setDismissCallback(SnippetDismissListener dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setSelectionCallback(SnippetFragment.HostsSelectionListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
        // The shared button is relabelled, and its click goes to a listener built with this
        // picker; handleClick below is how that ends in returnSelection.
        runButton.setText(R.string.set_default_hosts);
        runButton.setOnClickListener(new PickerClickListener(this));
    }

    /**
     * Static entry point for the button's listener; the view argument is not used.
     */
    public static void handleClick(HostPickerListFragment fragment, View view) {
        fragment.returnSelection();
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    @Override
    protected boolean isEditingAllowed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Turns on selection on the adapter the base class set up while building the view, so this
        // call has to come after super.onCreateView.
        adapter.setSelectable(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!preselected) {
            preselected = true;
            // Only host rows whose host id is among the current defaults are toggled, and group
            // rows are skipped. For example, defaults for hosts 3 and 7 tick just those two rows
            // if both are listed.
            for (int i = 0; i < listItems.size(); i++) {
                HostsAdapter.HostsListItem item = listItems.get(i);
                if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST && isDefault(item.host.getId())) {
                    adapter.toggleSelection(i);
                }
            }
            // The action mode, whose title shows the count, is started here only when at least one
            // row was preselected.
            if (adapter.getSelectedItemCount() > 0) {
                actionModeHelper.start((AppCompatActivity) getActivity(), this);
            }
        }
    }

    /**
     * Linear scan of the default links, comparing each link's host id; with no defaults set it
     * returns false.
     */
    private boolean isDefault(long hostId) {
        for (SnippetHostDBModel host : hosts) {
            if (host.getHostId() == hostId) {
                return true;
            }
        }
        return false;
    }

    /** A host row is selected or unselected; a group row opens outside the selection. */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        HostsAdapter.HostsListItem item = listItems.get(position);
        if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_GROUP) {
            openGroup(item.group.getIdInDatabase());
        } else if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST) {
            onItemCheck(position, callback);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (dismissCallback != null) {
            dismissCallback.onShow();
        }
        // The dismiss listener hears of the action mode before the base helper builds its menu
        // with no extra menu resource.
        return actionModeHelper.onCreateActionMode(mode, menu, 0);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // No separator is added here, so the title is the count followed directly by the selected
        // string's own text.
        mode.setTitle(adapter.getSelectedItemCount() + getString(R.string.selected));
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    private void returnSelection() {
        // With no snippet set, every link gets snippet id 0.
        long snippetId = snippetItem != null ? snippetItem.getId() : 0;
        List<SnippetHostDBModel> selected = new ArrayList<>();
        // Only host rows become links; any other selected position is skipped.
        for (int position : adapter.getSelectedPositions()) {
            HostsAdapter.HostsListItem item = listItems.get(position);
            if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST) {
                selected.add(new SnippetHostDBModel(snippetId, item.host.getId()));
            }
        }
        // Order matters: close the action mode, hand the links to the editor, then pop. The pop
        // goes through getActivity, so the fragment must still be attached at this point.
        actionModeHelper.finish();
        if (selectionCallback != null) {
            selectionCallback.onHostsSelected(selected);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }
}

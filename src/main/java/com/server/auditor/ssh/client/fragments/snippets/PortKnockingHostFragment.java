/*
 * Lets the user pick the hosts that a port knocking item should run on, then starts the run. The
 * list comes from the base list with local connections removed. Tapping a host enters selection
 * mode; tapping a group either opens it or, while selecting, toggles it. Each selection change
 * rewrites the action mode title and the run button label, and ending selection mode tells the
 * dismiss listener. On first resume the host tied to the knocking item is preselected, and running
 * swaps this picker for a PortKnockingProgressFragment built from the selected host ids.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.groups.HostsAdapter;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortKnockingHostFragment extends BaseListFragment {

    private SnippetDismissListener callback;
    private Button runButton;
    private PortKnockingItem knockingItem;

    /**
     * Set after the first preselectHost call, so coming back to this fragment later does not
     * toggle the host a second time.
     */
    private boolean hostsPreselected = false;

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    @Override
    protected List<Host> getHosts()
    {
        // The base list is edited in place through its iterator, so it must be mutable; remove on
        // an unmodifiable list throws UnsupportedOperationException.
        List<Host> hosts = super.getHosts();
        Iterator<Host> iterator = hosts.iterator();
        while(iterator.hasNext()) {
            Host host = iterator.next();
            if (host.getType().equals(ConnectionType.local)) {
                iterator.remove();
            }
        }
        return hosts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int spaceLeftRight = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int spaceTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int spaceBottom = (int) getResources().getDimension(R.dimen.recycler_padding_top);

        recyclerView.setPadding(spaceLeftRight, spaceTop, spaceLeftRight, spaceBottom);

        // Turns on selection in the shared hosts adapter so rows can be picked.
        adapter.setSelectable(true);
        return view;
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    /**
     * Scrolls to the preselected row once the grid has been laid out.
     */
    public void onLayoutReady(GridLayoutManager layoutManager) {
        scrollToSelected();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // Ending selection mode hides the run button through the dismiss listener; setCallback
        // must have run first, because a null callback throws here.
        callback.onDismiss();
    }

    private void runSnippet(View view) {
        // Positions are read before resetSelection ends the action mode.
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        resetSelection();

        List<Long> hostIds = new ArrayList<>();
        for (Integer pos : selectedPositions) {
            Host h = listItems.get(pos).host;
            // Rows without a host, such as group rows toggled while selecting, add no id; two
            // hosts and one group selected give two ids.
            if (h != null)
                hostIds.add(h.getId());
        }

        // With no host among the selection, no progress screen is opened.
        if (hostIds.size() > 0) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The host ids and the knocking item travel in the new fragment's arguments.
            PortKnockingProgressFragment fragment = PortKnockingProgressFragment.newInstance(hostIds, knockingItem);
            fragmentManager.popBackStack();
            // The picker is popped, then the progress fragment goes into content_frame and onto
            // the back stack without a name, so Back returns to the screen the picker was opened
            // from.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Item type 1 is a group row: outside selection mode it opens the group, inside it toggles
     * like a host. Any other row starts selection mode if needed and then toggles, so the first
     * tap on a host already selects it.
     */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        HostsAdapter.HostsListItem hostsListItem = listItems.get(position);
        if (hostsListItem.getItemType() == 1) {
            if (actionModeHelper.isActive()) {
                toggleItem(position, callback);
            } else {
                SyncableModel group = hostsListItem.group;
                // openGroup receives null when the row carries no group model.
                openGroup(group != null ? group.getIdInDatabase() : null);
            }
        } else {
            if (!actionModeHelper.isActive()) {
                actionModeHelper.start((AppCompatActivity) getActivity(), this);
            }
            toggleItem(position, callback);
        }
    }

    /**
     * Ends selection mode when the last row is deselected; otherwise invalidates it so
     * onPrepareActionMode redraws the count and the button text.
     */
    private void toggleItem(int position, SelectionCallback callback) {
        adapter.toggleSelection(position);
        callback.onSelectionChanged(
                adapter.isSelected(position),
                adapter.getAnimationDuration());
        if (adapter.getSelectedItemCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Shows the run button before the base class sets up the mode.
        callback.onShow();
        return super.onCreateActionMode(mode, menu);
    }

    public void resetSelection() {
        actionModeHelper.finish();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selectedCount = adapter.getSelectedPositions().size();
        // The count is joined directly to the string resource, so three selected rows give "3"
        // followed by that text.
        mode.setTitle(Integer.toString(selectedCount) + getString(R.string.selected));
        // Exactly one selected row uses the singular template and any other count the plural one;
        // both receive the item's title and the count.
        if (selectedCount == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target), knockingItem.getTitle(), selectedCount));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets), knockingItem.getTitle(), selectedCount));
        }
        ThemeUtils.tintMenuItems(menu, true);
        return true;
    }

    public void setCallback(SnippetDismissListener callback) {
        this.callback = callback;
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
        // The click listener is bound here, so the button reacts to taps only after this call.
        this.runButton.setOnClickListener(new SnippetListClickListener(this));
    }

    public void setKnockingItem(PortKnockingItem knockingItem) {
        this.knockingItem = knockingItem;
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Swipe to refresh is switched off once the view is gone, when the base class still
        // returns it.
        if (getSwipeRefresh() != null)
            getSwipeRefresh().setEnabled(false);
    }

    private void scrollToSelected() {
        // Scrolls only to the first selected position; with nothing selected it just clears the
        // listener.
        LinearLayoutManager layoutManager = gridController.getLayoutManager();
        if (adapter.getSelectedItemCount() > 0) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            layoutManager.scrollToPosition(selectedPositions.get(0));
        }
        // Clearing the grid listener makes this a one-shot scroll after preselectHost installs it.
        gridController.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hostsPreselected) {
            preselectHost();
            hostsPreselected = true;
        }
    }

    // Selects the host bound to the knocking item and starts the selection mode for it
    private void preselectHost() {
        // A knocking item with no bound host leaves nothing preselected.
        if (knockingItem.getHostId() != null) {
            HostDBModel hostDBModel =
                    App.getInstance().getHostsDBAdapter().getItemByLocalId(knockingItem.getHostId());

            BaseConnection h = null;
            if (hostDBModel != null) {
                // Only the address is carried over, so the match below is by address string rather
                // than by database id; if two hosts share an address, the first in list order is
                // chosen.
                h = new Host(hostDBModel.getAddress());
            }
            if (h != null) {
                for (int i = 0; i < listItems.size(); i++) {
                    HostsAdapter.HostsListItem item = listItems.get(i);
                    // Only host rows (type 0) are compared, and the loop stops at the first match.
                    if (item.getItemType() == 0 && item.host.getHost().equals(h.getHost())) {
                        adapter.toggleSelection(i);
                        break;
                    }
                }
                // Selection mode starts only when exactly one row ended up selected; if nothing
                // matched, the count is 0 and nothing starts.
                if (!actionModeHelper.isActive() && adapter.getSelectedItemCount() == 1) {
                    actionModeHelper.start((AppCompatActivity) getActivity(), this);
                    // The grid callback defers the scroll until layout is done, when the
                    // preselected row's position can be reached.
                    gridController.setListener(new SnippetGridCallback(this));
                }
            }
        }
    }

    /**
     * Static entry point that runs the selected hosts through runSnippet.
     */
    public static void cancelSelection(PortKnockingHostFragment fragment, View view) {
        fragment.runSnippet(view);
    }
}

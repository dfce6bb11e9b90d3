/*
 * Shows the host and group list in selection mode so a snippet can be run on chosen targets.
 * Tapping rows toggles selections through the adapter and action mode; the run button collects
 * host ids, expanding groups through the database, and hands them with the close-after-run flag to
 * the selection listener. Ids from the last run are kept in a static list shared by all instances,
 * and a ViewSwitcher holding the run and restore buttons flips between them. The buttons, switch,
 * panel callback and listener come from setters that must run before onCreateView, which reads
 * them.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.groups.HostsAdapter.HostsListItem;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetHostSelectionFragment extends BaseListFragment {
    /**
     * Static, so the ids of the last run outlive this fragment and are seen by every instance;
     * filled in runSelectedSnippet, emptied in clearRestoredSelection and trimmed by
     * forgetRestoredHost.
     */
    private static List<Long> restoredHostIds = new ArrayList<>();

    private SnippetItem snippetItem;

    private Button runButton;
    private Button restoreButton;
    private SnippetDismissListener panelCallback;
    private SwitchCompat closeAfterRunSwitch;
    private SnippetTabsFragment.SelectionListener selectionListener;

    /**
     * Limits the load runnable to the first onResume.
     */
    private boolean firstShow = true;
    /**
     * Becomes true once a run starts and is not reset in this class; from then on
     * onDestroyActionMode skips its switcher and refresh handling.
     */
    private boolean selectionRestored = false;
    private ViewSwitcher viewSwitcher;

    @Override
    public void onResume() {
        super.onResume();
        if (firstShow) {
            // Posted to the list so it runs on the UI thread after the pending layout pass rather
            // than inside onResume.
            recyclerView.post(new SnippetsLoadRunnable(this));
            firstShow = false;
        }
    }

    /**
     * Queries this snippet's host rows whose status is not 2, with a where clause such as
     * snippet_id=12 and status!=2, and toggles every host row (type 0) whose id matches one of
     * them, so an already selected host becomes unselected. A stored row with no matching list
     * entry changes nothing but still counts toward the size check below. Needs snippetItem to be
     * set.
     */
    private void deselectHostsAlreadyRun() {
        final List<SnippetHostDBModel> snippetHosts = App.getInstance().getSnippetHostDBAdapter().getItemList(
                String.format("%s=%s and %s!=%s",
                        "snippet_id",
                        snippetItem.getId(),
                        "status",
                        2));
        for (SnippetHostDBModel snippetHost : snippetHosts) {
            for (int i = 0; i < listItems.size(); i++) {
                HostsListItem hostsListItem = listItems.get(i);
                // type 0 is a host row, type 1 a group row
                if (hostsListItem.getItemType() == 0 &&
                        hostsListItem.host.getId() == snippetHost.getHostId()) {
                    adapter.toggleSelection(i);
                }
            }
        }
        // With at least one stored row, selection mode is started if needed, the list redrawn, and
        // the run button brought forward if the restore button was showing.
        if (snippetHosts.size() > 0) {
            if (!actionModeHelper.isActive())
                actionModeHelper.start((AppCompatActivity) getActivity(), this);
            adapter.notifyDataSetChanged();

            if (viewSwitcher.getNextView() == runButton) {
                viewSwitcher.showNext();
            }
        }
    }

    /**
     * getNextView() == runButton means the restore button is the one on screen, so it is swapped
     * for the run button once anything is selected.
     */
    private void showSwitcherIfSelected() {
        boolean hasSelection = adapter.getSelectedItemCount() > 0;
        if (hasSelection && viewSwitcher.getNextView() == runButton) {
            viewSwitcher.showNext();
        }
    }

    /**
     * The long is boxed, so List.remove(Object) removes a matching value rather than treating the
     * number as an index; if the id was saved twice, only its first occurrence goes.
     */
    public static void forgetRestoredHost(long restoredHostId) {
        if (restoredHostIds.contains(restoredHostId))
            restoredHostIds.remove(restoredHostId);
    }

    /**
     * Keeps a host when its type is ssh or none, it has ssh properties and mosh is not on. A host
     * failing any of these stays only if its group has a non-null ssh config id: a host of another
     * type in such a group is kept, the same host without a group is dropped. Removal goes through
     * the iterator, which needs super.getHosts to return a modifiable list.
     */
    @Override
    protected List<Host> getHosts() {
        List<Host> availableHosts = super.getHosts();
        Iterator<Host> iterator = availableHosts.iterator();
        while (iterator.hasNext()) {
            Host host = iterator.next();
            if (!host.getType().equals(ConnectionType.ssh) && !host.getType().equals(ConnectionType.none)
                    || host.getSshProperties() == null
                    || Boolean.TRUE.equals(host.getSshProperties().isUseMosh())) {
                GroupDBModel groupDBModel = host.getGroup();
                if (groupDBModel == null) {
                    iterator.remove();
                } else {
                    if (groupDBModel.getSshConfigId() == null) {
                        iterator.remove();
                    }
                }
            }
        }
        return availableHosts;
    }

    /**
     * Always reports false; super is still called but its answer is ignored.
     */
    @Override
    protected boolean isEditingAllowed() {
        super.isEditingAllowed();
        return false;
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    public void updateViews() {
        super.updateViews();
        // Hides the action button's menu button after the base views are refreshed, only when that
        // button exists.
        if (getActionButton() != null) {
            getActionButton().hideMenuButton(false);
        }
    }

    /**
     * Static entry points that forward to the private handlers, with the fragment passed in
     * explicitly.
     */
    public static void onRunClicked(SnippetHostSelectionFragment fragment, View view) {
        fragment.runSelectedSnippet(view);
    }

    public static void onRestoreClicked(SnippetHostSelectionFragment fragment, View view) {
        fragment.restorePreviousSelection(view);
    }

    public static void restoreSelection(SnippetHostSelectionFragment fragment) {
        fragment.deselectHostsAlreadyRun();
    }

    /**
     * Toggles one row, reports its new state and the adapter's animation duration to the row
     * callback, then ends selection mode when nothing is left selected, or invalidates it so
     * onPrepareActionMode recounts. Assumes action mode is active, since getActionMode() is used
     * without a check.
     */
    private void runHostAt(int position, SelectionCallback callback) {
        adapter.toggleSelection(position);
        showSwitcherIfSelected();
        callback.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
        if (adapter.getSelectedItemCount() == 0)
            actionModeHelper.getActionMode().finish();
        else
            actionModeHelper.getActionMode().invalidate();
    }

    private void restorePreviousSelection(View v) {
        // Skips saved ids with no matching row. For saved ids [4, 9, 7] with 9 absent,
        // 4 and 7 are reselected.
        for (Long hostId : restoredHostIds) {
            boolean found = false;
            for (int i = 0; i < listItems.size(); i++) {
                HostsListItem item = listItems.get(i);
                if (item.getItemType() == 0 &&
                        item.host.getId() == hostId) {
                    adapter.toggleSelection(i);
                    found = true;
                }
            }
            if (!found)
                continue;
        }

        // Selection mode starts only when at least one saved id was found in the list and the mode
        // is not already running.
        if (adapter.getSelectedItemCount() > 0)
            if (!actionModeHelper.isActive()) {
                adapter.notifyDataSetChanged();
                actionModeHelper.start((AppCompatActivity) getActivity(), this);
            }

        // v is the restore button; flipping its parent ViewSwitcher shows the run button in its
        // place, even when nothing was reselected.
        ViewSwitcher parent = (ViewSwitcher) v.getParent();
        parent.showNext();
    }

    /**
     * Turns selected positions into host ids: a host row adds its own id, and a group row adds
     * every host the database lists for that group. Example: host 4 plus a group holding 7 and 9
     * gives [4, 7, 9]; a host picked both alone and through its group appears twice. Ids are
     * narrowed to int to fit the listener's ArrayList<Integer>.
     */
    private void runSelectedSnippet(View v) {
        // Close-after-run is false when no switch was supplied.
        boolean closeAfterRun = closeAfterRunSwitch != null && closeAfterRunSwitch.isChecked();

        ArrayList<Integer> result = new ArrayList<>();
        for (int selectedItem : adapter.getSelectedPositions()) {
            HostsListItem item = listItems.get(selectedItem);
            if (item.getItemType() == 0) {
                result.add((int) item.host.getId());
            } else {
                List<HostDBModel> hosts = App.getInstance().getHostsDBAdapter().getItemsListByGroupId(item.group.getIdInDatabase());
                for (HostDBModel model : hosts) {
                    result.add((int) model.getIdInDatabase());
                }
            }
        }

        // Saved ids are replaced only when the run resolved at least one host, so a run that
        // resolves none keeps the previous ones.
        if (result.size() > 0) {
            restoredHostIds.clear();
            for (int item : result)
                restoredHostIds.add((long) item);
        }

        // Set before action mode is finished, because finish() leads to onDestroyActionMode, which
        // reads this flag.
        selectionRestored = true;

        if (actionModeHelper.isActive())
            actionModeHelper.getActionMode().finish();

        selectionListener.onSelectionChanged(closeAfterRun, result);
    }

    /**
     * Forgets the saved ids for every instance and leaves selection mode.
     */
    public void clearRestoredSelection() {
        restoredHostIds.clear();
        actionModeHelper.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // recyclerView and adapter are used right after this call, so super.onCreateView must have
        // created them.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int paddingLR = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingB = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int paddingT = (int) getResources().getDimension(R.dimen.recycler_padding_top);

        recyclerView.setPadding(paddingLR, paddingT, paddingLR, paddingB);

        adapter.setSelectable(true);

        // The switch takes the snippet's close-after-run setting only if setSnippetItem ran first,
        // and then closeAfterRunSwitch must be set as well.
        if (snippetItem != null)
            closeAfterRunSwitch.setChecked(snippetItem.isCloseAfterRun());

        // Run and restore buttons must share this ViewSwitcher; later code tells which one is on
        // screen by comparing getNextView() with runButton or restoreButton.
        viewSwitcher = (ViewSwitcher) restoreButton.getParent();

        // With saved ids the restore button stays in front and is labelled with the count and a
        // plural suffix: 3 ids give (3, "s"), 1 id gives (1, ""). Without saved ids the run button
        // is brought forward.
        if (restoredHostIds.size() > 0) {
            recyclerView.post(new SnippetsProgressRunnable(this));

            String plural = "";

            if (restoredHostIds.size() > 1) {
                plural = "s";
            }

            restoreButton.setText(
                    getString(R.string.restore_previous_selection_count_host,
                            new Object[]{restoredHostIds.size(), plural}));
        } else {
            if (viewSwitcher.getNextView() == runButton) {
                viewSwitcher.showNext();
            }
        }

        return view;
    }

    /**
     * Collapses an expanded search view before ending selection mode.
     */
    public void collapseActionMode() {
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        actionModeHelper.finish();
    }

    public void showBottomPanel() {
        panelCallback.onShow();
    }

    public void hideBottomPanel() {
        panelCallback.onDismiss();
    }

    /**
     * Group rows (type 1) open the group outside selection mode and toggle like hosts inside it;
     * host rows always start selection mode first, so a single tap on a host selects it.
     */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        HostsListItem item = listItems.get(position);
        if (item.getItemType() == 1) {
            if (!actionModeHelper.isActive()) {
                // A group row without a group model is opened with a null id.
                SyncableModel groupItem = item.group;
                openGroup(groupItem != null ? groupItem.getIdInDatabase() : null);
            } else {
                runHostAt(position, callback);
            }
        } else {
            if (!actionModeHelper.isActive()) {
                actionModeHelper.start((AppCompatActivity) getActivity(), this);
            }
            runHostAt(position, callback);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
        collapseActionMode();
        // Puts back the tab bar colours that onCreateActionMode replaced.
        getActivity().findViewById(R.id.tabLayout)
                .setBackgroundColor(
                        ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tab_layout_background));
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setSelectedTabIndicatorColor(getResources().getColor(R.color.green_alpha_100));
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setTabTextColors(ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tabLayoutInactiveTitleColor),
                        getResources().getColor(R.color.green_alpha_100));

        // Skipped after a run. Otherwise, with a view and no saved ids, a refresh runnable is
        // posted 200 ms later; with saved ids, the restore button is brought back if the run
        // button is showing.
        if (!selectionRestored) {
            View view = getView();
            if (view != null && restoredHostIds.size() == 0) {
                view.postDelayed(new SnippetsUpdateRunnable(this), 200);
            } else {
                if (restoredHostIds.size() > 0) {
                    if (viewSwitcher.getNextView() == restoreButton) {
                        viewSwitcher.showNext();
                    }
                }
            }
        }
    }

    /**
     * A long press acts exactly like a tap and is always consumed.
     */
    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        this.onItemClick(position, callback);
        return true;
    }

    /**
     * Recolours the tabs for selection mode and shows the bottom panel before the base class
     * builds the mode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setSelectedTabIndicatorColor(ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tabLayoutSelectedItemColor));
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setTabTextColors(ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tabLayoutInactiveTitleColor),
                        ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tabLayoutSelectedItemColor));
        panelCallback.onShow();
        return super.onCreateActionMode(actionMode, menu);
    }

    /**
     * Recomputes the title and run-button text on each invalidate. Example: 2 selected gives "2"
     * followed by the selected string, and run_snippet_on_targets filled with the snippet title
     * and 2; exactly 1 uses run_snippet_on_target. Needs snippetItem set.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        int count = adapter.getSelectedPositions().size();
        String commonTitle = Integer.toString(count) + getString(R.string.selected);
        actionMode.setTitle(commonTitle);

        if (count == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target), snippetItem.getTitle(), count));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets), snippetItem.getTitle(), count));
        }


        ThemeUtils.tintMenuItems(menu, true);
        return true;
    }

    /**
     * May be called again, as the tabs fragment does on returning to the hosts page; each call
     * replaces both buttons' click listeners with ones bound to this fragment.
     */
    public void setButtons(Button runButton, Button restoreButton) {
        this.runButton = runButton;
        this.restoreButton = restoreButton;
        this.runButton.setOnClickListener(new SnippetsAddClickListener(this));
        this.restoreButton.setOnClickListener(new SnippetsEditClickListener(this));
    }

    public void setCloseSwitch(SwitchCompat switchCompat) {
        this.closeAfterRunSwitch = switchCompat;
    }

    public void setPanelCallback(SnippetDismissListener callback) {
        this.panelCallback = callback;
    }

    public void setSelectionListener(SnippetTabsFragment.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }
}

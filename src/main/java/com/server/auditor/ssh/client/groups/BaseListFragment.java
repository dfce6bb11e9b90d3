/*
 * Builds a host-list screen from the database: the groups and hosts of the shown group are
 * filtered by the search query, sorted, and written into listItems, the list the HostsAdapter
 * renders. reload is the one method that rebuilds that list; resume, group navigation, search,
 * sort changes and the end of a sync all lead to it, and it keeps the selection across rebuilds by
 * id. The selection drives an action mode whose edit and delete entries call onItemEdit and
 * onItemsRemoved, which are empty here for subclasses. The floating action menu belongs to the
 * activity, so buttons added here are removed again when the view is destroyed.
 */
package com.server.auditor.ssh.client.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.history.ActionModeHelper;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.holders.ItemViewHolder;
import com.server.auditor.ssh.client.ui.AdaptiveGridController;
import com.server.auditor.ssh.client.ui.SearchHintController;
import com.server.auditor.ssh.client.utils.sorting.SortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The base of the host-list screens: the groups of the shown level and their hosts from the
 * database, the group path, search, sort, selection with its action mode, list or grid.
 */
public abstract class BaseListFragment extends Fragment
        implements ItemActionListener, ActionMode.Callback, ConnectionListener {

    /** An action that a button or menu entry runs. */
    public interface Callback {
        /**
         * Run by onActionClick after the floating menu has closed.
         */
        void onAction();
    }

    /** What a host list is shown for; some rows differ per mode. */
    public enum ViewMode {
        Hosts, SFTP, PortForwarding, PortKnocking
    }

    protected RecyclerView recyclerView;
    protected HostsAdapter adapter;
    /**
     * The adapter renders this same instance; here only reload clears and refills it, so item
     * positions stay valid until the next reload.
     */
    protected final List<HostsAdapter.HostsListItem> listItems = new ArrayList<>();
    /** The group whose content is shown; null for the top level. */
    protected Long displayedGroupId;
    protected GroupDBAdapter groupDBAdapter;
    /**
     * Tracks the one selection action mode, which is started, invalidated and finished as rows are
     * checked, and finished when the view goes away.
     */
    protected final ActionModeHelper actionModeHelper = new ActionModeHelper();
    protected final AdaptiveGridController gridController = new AdaptiveGridController();
    /**
     * Set in onCreateOptionsMenu; it is null until the menu exists, or when the menu has no search
     * entry.
     */
    protected MenuItem searchMenuItem;
    ImageView animatedImageView;
    AnimatedVectorDrawableCompat animatedDrawable;

    private SwipeRefreshLayout swipeRefresh;
    private GroupPathView groupPathView;
    private final SearchHintController searchHintController = new SearchHintController();
    /**
     * Cache of all hosts for filterHosts; reload nulls it first, so each rebuild reads the
     * database again.
     */
    private List<Host> hosts;
    /**
     * Trimmed search text, never null; empty means browse the shown group, and any other text
     * searches every level.
     */
    private String query = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getListLayoutId(), container, false);
        groupDBAdapter = App.getInstance().getGroupDBAdapter();
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter gets the listItems instance itself, so a rebuild by reload shows after
        // notifyDataSetChanged without handing over a new list.
        adapter = new HostsAdapter(listItems, this);
        recyclerView.setAdapter(adapter);
        gridController.attach(getActivity(), recyclerView);
        gridController.setup(getActivity(), getResources().getDimensionPixelSize(R.dimen.host_column_width));
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new ReloadCallback(this)::onAction);
        groupPathView = new GroupPathView(getActivity(), (ViewGroup) view.findViewById(R.id.path_container),
                new ViewClickListener(this));
        searchHintController.setHintResId(R.string.empty_hosts_hint);
        searchHintController.bindHintView(view.findViewById(R.id.empty_view_container));
        searchHintController.setSearchText(view.findViewById(R.id.search_empty_text));
        // Without this the fragment gets no onCreateOptionsMenu call, and so no search or sort
        // entries.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The path view and the list are brought up to date on every resume, so returning from an
        // editor shows the saved changes.
        groupPathView.setCurrentGroup(displayedGroupId);
        reload();
    }

    @Override
    public void onDestroyView() {
        onViewDestroyed();
        super.onDestroyView();
    }

    public void onViewDestroyed() {
        actionModeHelper.finish();
        gridController.detach();
        FloatingActionMenu menu = getActionButton();
        if (menu != null) {
            // The menu outlives this view, so without this the buttons from addActionButton would
            // pile up each time a new view is created.
            menu.removeAllMenuButtons();
        }
    }

    /** Puts a button into the floating menu; a click closes the menu and runs the action. */
    protected void addActionButton(int labelResId, Callback callback) {
        FloatingActionMenu menu = getActionButton();
        // With no activity attached, or no fab_menu in its layout, the button is silently not
        // added.
        if (menu == null) {
            return;
        }
        FloatingActionButton button = new FloatingActionButton(getActivity());
        button.setButtonSize(FloatingActionButton.SIZE_MINI);
        button.setImageResource(R.drawable.fab_add);
        button.setLabelText(getString(labelResId));
        button.setOnClickListener(new ActionClickListener(this, callback));
        menu.addMenuButton(button);
    }

    protected int getListLayoutId() {
        return R.layout.hosts_list_fragment;
    }

    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    public int getTitleResId() {
        return R.string.section_hosts;
    }

    /** Whether the selected rows may be changed (moved or deleted). */
    protected boolean isEditingAllowed() {
        return true;
    }

    public SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    public FloatingActionMenu getActionButton() {
        // Looked up in the activity on each call, so it is null while the fragment is detached
        // rather than a stale reference.
        return getActivity() == null ? null : (FloatingActionMenu) getActivity().findViewById(R.id.fab_menu);
    }

    /** Every saved host that is not deleted; a list the caller may change. */
    protected List<Host> getHosts() {
        return new ArrayList<>(App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter());
    }

    /** The hosts of the shown group, or every host that matches the search. */
    protected List<Host> filterHosts() {
        // Filled at most once per reload, because reload calls resetHosts first.
        if (hosts == null) {
            hosts = getHosts();
        }
        List<Host> result = new ArrayList<>();
        for (Host host : hosts) {
            // A host with no group gets null, which sameGroup treats as the top level.
            Long groupId = host.getGroup() == null ? null : host.getGroup().getIdInDatabase();
            // With an empty query only hosts directly in the shown group pass; with a query, hosts
            // from every group pass when their header text or host field matches, e.g. 'db' lists
            // 'Prod DB' while another group is shown.
            if (TextUtils.isEmpty(query) ? sameGroup(groupId, displayedGroupId)
                    : matches(host.getHeaderText()) || matches(host.getHost())) {
                result.add(host);
            }
        }
        HostGroupSorter.sortHosts(result);
        return result;
    }

    /** Forgets the loaded hosts, so that the next list reads them again. */
    protected void resetHosts() {
        hosts = null;
    }

    /** The groups right under the given one (null: the top level), or those matching the search. */
    protected List<GroupDBModel> filterGroups(List<GroupDBModel> allGroups, Long parentGroupId) {
        List<GroupDBModel> result = new ArrayList<>();
        for (GroupDBModel group : allGroups) {
            // Same rule as for hosts, but groups match on their title only, at any level.
            if (TextUtils.isEmpty(query) ? sameGroup(group.getParentGroupId(), parentGroupId)
                    : matches(group.getTitle())) {
                result.add(group);
            }
        }
        HostGroupSorter.sortGroups(result);
        return result;
    }

    private static boolean sameGroup(Long first, Long second) {
        // null and 0 both mean the top level, so sameGroup(null, 0L) is true and sameGroup(5L,
        // null) is false.
        long one = first == null ? 0 : first;
        long other = second == null ? 0 : second;
        return one == other;
    }

    private boolean matches(String text) {
        // Case-insensitive substring test in the default locale: query 'Web' matches 'my-web-1'; a
        // null text never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    /**
     * Reads the list again: groups first, then hosts, each under its header. Selected rows stay
     * selected by their host or group id; the action mode ends when none of them is listed any more.
     */
    public void reload() {
        resetHosts();
        List<Long> selectedHostIds = new ArrayList<>();
        List<Long> selectedGroupIds = new ArrayList<>();
        // The ids must be taken before the selections and the list are cleared, because the
        // selected positions point into the old list.
        collectSelectedIds(selectedHostIds, selectedGroupIds);
        adapter.clearSelections();
        listItems.clear();
        List<GroupDBModel> groups = filterGroups(groupDBAdapter.getItemListWhichNotDeleted(), displayedGroupId);
        if (!groups.isEmpty()) {
            // A header is added only when its section has entries, so an empty result leaves
            // listItems empty and the hint shows.
            listItems.add(new HostsAdapter.HostsListItem(getString(R.string.groups_header)));
            for (GroupDBModel group : groups) {
                listItems.add(new HostsAdapter.HostsListItem(group));
            }
        }
        List<Host> shownHosts = filterHosts();
        if (!shownHosts.isEmpty()) {
            listItems.add(new HostsAdapter.HostsListItem(getString(R.string.hosts_header)));
            for (Host host : shownHosts) {
                listItems.add(new HostsAdapter.HostsListItem(host));
            }
        }
        // Restores the selection at the new positions by id: host 42 selected at position 4 before
        // a search may sit at position 1 after it; header rows never match.
        for (int i = 0; i < listItems.size(); i++) {
            HostsAdapter.HostsListItem item = listItems.get(i);
            if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST
                    ? selectedHostIds.contains(item.host.getId())
                    : item.getItemType() == HostsAdapter.HostsListItem.HEADER_GROUP
                    && selectedGroupIds.contains(item.group.getIdInDatabase())) {
                adapter.toggleSelection(i);
            }
        }
        // Rows were selected before but none of them survived the rebuild, so the mode ends;
        // otherwise an open mode is invalidated, so its count and menu are prepared again.
        if (adapter.getSelectedItemCount() == 0 && selectedHostIds.size() + selectedGroupIds.size() > 0) {
            actionModeHelper.finish();
        } else if (actionModeHelper.isActive()) {
            actionModeHelper.getActionMode().invalidate();
        }
        // Words are highlighted only during a search; null turns highlighting off.
        adapter.setHighlightWords(TextUtils.isEmpty(query) ? null : new String[]{query});
        // The whole list is rebound, because rows can appear, move or vanish at any position.
        adapter.notifyDataSetChanged();
        updateViews();
        // Ends any refresh spinner, including one that onLiveDataChanged started.
        stop();
    }

    /** The empty-list hint shows while nothing is listed. */
    public void updateViews() {
        searchHintController.updateSearchState(listItems.isEmpty(), query);
    }

    public void stop() {
        swipeRefresh.setRefreshing(false);
    }

    public void retry() {
        reload();
    }

    /** A sync running (true) shows the refresh spinner; when it ends the list is read again. */
    public void onLiveDataChanged(Boolean inProgress) {
        // null counts as finished, so it leads to a reload and not to the spinner.
        if (inProgress != null && inProgress) {
            swipeRefresh.setRefreshing(true);
        } else {
            reload();
        }
    }

    public void openGroup(Long groupId) {
        // Ids of 0 or below become null, the only value that means the top level; e.g.
        // openGroup(0L) shows the top level.
        displayedGroupId = groupId == null || groupId <= 0 ? null : groupId;
        groupPathView.setCurrentGroup(displayedGroupId);
        reload();
    }

    public void navigateToGroup(long groupId) {
        openGroup(groupId);
    }

    /** Back goes up one group; true when the screen has handled it. */
    public boolean onBackPressed() {
        if (displayedGroupId == null) {
            return false;
        }
        // If the shown group is no longer in the database, or it has no parent, Back lands on the
        // top level.
        GroupDBModel group = groupDBAdapter.getItemByLocalId(displayedGroupId);
        openGroup(group == null ? null : group.getParentGroupId());
        return true;
    }

    /** An item of the group path: its group opens. */
    public void onViewClick(View view) {
        // A path item without a tag opens the top level.
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        openGroup(holder == null ? null : holder.id);
    }

    /** The empty-list hint: the search is closed. */
    public void onSecondaryViewClick(View view) {
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
    }

    /** A floating menu button: the menu closes, then its action runs. */
    public void onActionClick(Callback callback, View view) {
        collapse(this);
        callback.onAction();
    }

    static void collapse(BaseListFragment fragment) {
        FloatingActionMenu menu = fragment.getActionButton();
        if (menu != null) {
            // Closes with animation; a missing menu is ignored.
            menu.close(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuResId(), menu);
        searchMenuItem = menu.findItem(R.id.search);
        if (searchMenuItem != null) {
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String text) {
                    // false leaves a submit to the SearchView's default handling; filtering
                    // already happens on each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    // Every keystroke rebuilds the list; null becomes empty, so query is never
                    // null.
                    query = text == null ? "" : text.trim();
                    reload();
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_type) {
            // ByName goes to ByDate, and any other current type goes to ByName.
            SortType next = HostGroupSorter.getSortType() == SortType.ByName ? SortType.ByDate : SortType.ByName;
            // Stored under 'hosts_sort_type' with apply(), which writes to disk in the background;
            // the following reload sorts the list again.
            TermiusStorage.getInstance().getPreferences().edit().putString("hosts_sort_type", next.name()).apply();
            reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onItemSwipe(int position, SelectionCallback callback) {
        // Swipes are not consumed here; a subclass may override this.
        return false;
    }

    /** A long press or the check area selects or unselects the row, in the action mode. */
    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        // Section header rows cannot be selected; false tells the caller that nothing changed.
        if (listItems.get(position).getItemType() == HostsAdapter.HostsListItem.HEADER_TEXT) {
            return false;
        }
        adapter.toggleSelection(position);
        // The callback gets the row's new state and the adapter's animation duration, so it can
        // animate the change.
        callback.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
        // The first selected row starts the action mode and the last one unselected ends it; any
        // other change prepares its title and menu again.
        if (adapter.getSelectedItemCount() == 0) {
            actionModeHelper.finish();
        } else if (!actionModeHelper.isActive()) {
            actionModeHelper.start((AppCompatActivity) getActivity(), this);
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        // A long press acts the same as a check.
        return onItemCheck(position, callback);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return actionModeHelper.onCreateActionMode(mode, menu, R.menu.hosts_selection_menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(getString(R.string.selected_count, adapter.getSelectedItemCount()));
        // Delete needs editing allowed; edit also needs exactly one selected row, which
        // onActionItemClicked relies on.
        menu.findItem(R.id.delete).setVisible(isEditingAllowed());
        menu.findItem(R.id.edit).setVisible(isEditingAllowed() && adapter.getSelectedItemCount() == 1);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // Read before finish(), because ending the mode runs onDestroyActionMode, which clears
            // the selections; the first selected position is the only one, since edit shows only
            // with one selected row.
            HostsAdapter.HostsListItem selected = listItems.get(adapter.getSelectedPositions().get(0));
            mode.finish();
            onItemEdit(selected);
            return true;
        }
        if (item.getItemId() == R.id.delete) {
            DialogClickListener listener = new DialogClickListener(this, mode);
            // Deletion waits for the user's answer, and the mode and its selection stay as they
            // are while the dialog is shown.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.promt_remove_hosts)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .show();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears every selection, whatever ended the mode.
        adapter.clearSelections();
        actionModeHelper.dismiss();
    }

    /** The delete confirmation: OK removes the selected rows, then the action mode ends. */
    public void onDialogClick(ActionMode mode, DialogInterface dialog, int which) {
        // Ids are gathered before finish(), because finishing clears the selections; any other
        // button, e.g. Cancel, only ends the mode.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            List<Long> hostIds = new ArrayList<>();
            List<Long> groupIds = new ArrayList<>();
            collectSelectedIds(hostIds, groupIds);
            // Hosts are passed by getId and groups by getIdInDatabase.
            onItemsRemoved(toArray(hostIds), toArray(groupIds));
        }
        mode.finish();
    }

    /** Adds the ids of the selected host rows and group rows to the given lists. */
    private void collectSelectedIds(List<Long> hostIds, List<Long> groupIds) {
        // Header rows in the selection are skipped; only host and group rows add ids.
        for (int position : adapter.getSelectedPositions()) {
            HostsAdapter.HostsListItem item = listItems.get(position);
            if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST) {
                hostIds.add(item.host.getId());
            } else if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_GROUP) {
                groupIds.add(item.group.getIdInDatabase());
            }
        }
    }

    private static long[] toArray(List<Long> ids) {
        long[] result = new long[ids.size()];
        // Unboxes each id into an array of the same length; an empty list gives an empty array.
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** Opens the one selected host or group in its editor; a list screen that edits knows how. */
    protected void onItemEdit(HostsAdapter.HostsListItem item) {
    }

    /** Removes the given hosts and groups (local ids); a list screen that edits knows how. */
    protected void onItemsRemoved(long[] hostIds, long[] groupIds) {
    }
}

/*
 * Shows the terminal connections that SessionManager reports as active in a RecyclerView, with a
 * list or grid layout, multi-selection through a contextual action mode, and actions that the
 * ConnectionActionListener carries out. The items list is passed to the adapter when it is
 * created, and refreshConnections rebuilds that list from SessionManager and then notifies the
 * adapter. onCreate reads the saved view mode, onCreateView builds the views and the adapter,
 * onResume refreshes and registers for EventBus events, onPause unregisters and empties the list,
 * and onDestroyView saves the view mode. Clicks, long clicks and the selection toggles all pass
 * through the shared ActionModeHelper state.
 */
package com.server.auditor.ssh.client.snippet.run;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.common.ViewMode;
import com.server.auditor.ssh.client.fragments.containers.QuickConnectListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.navigation.HotkeyHandler;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sessions.events.ActiveConnectionsChangedEvent;
import com.server.auditor.ssh.client.ui.AdaptiveGridController;
import com.server.auditor.ssh.client.ui.SearchHintController;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.groups.SpacingItemDecoration;
import com.server.auditor.ssh.client.history.ActionModeHelper;
import com.server.auditor.ssh.client.ui.layout.LayoutUtil;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActiveConnectionsFragment extends Fragment implements ConnectionListener, ActionMode.Callback, ConnectionsAdapter.ConnectionSelectListener {

    /**
     * Assigned in setupRecyclerView, so it is null until onCreateView has run.
     */
    protected RecyclerView recyclerView;
    /**
     * Created in setupRecyclerView; refreshConnections checks it for null because it can run
     * before the view exists.
     */
    protected ConnectionsAdapter adapter;
    /**
     * Backing list handed to the adapter; adapter positions index into it, so it must be rebuilt
     * before the adapter is notified.
     */
    protected List<ConnectionsAdapter.ConnectionItem> items = new ArrayList<>();
    /**
     * Receives plain clicks and the contextual actions; the action-mode handlers call it without a
     * null check, so it must be set before those actions are used.
     */
    private ConnectionActionListener actionListener;
    private QuickConnectListener quickConnectListener;
    /**
     * Read in onCreate for the last view mode and written in onDestroyView.
     */
    private AppPreferences preferences;
    /**
     * Kept as a field so a view-mode switch can change the vertical spacing without adding a
     * second decoration.
     */
    private SpacingItemDecoration itemDecoration;

    /**
     * Attached to the RecyclerView in onCreateView and detached in onDestroyView.
     */
    private AdaptiveGridController hintHelper = new AdaptiveGridController();
    /**
     * Shows the empty-terminals hint whenever refreshConnections leaves the list empty.
     */
    private SearchHintController emptyViewHelper = new SearchHintController();

    /**
     * Default only; onCreate replaces it with the saved mode.
     */
    private ViewMode viewMode = ViewMode.LIST_MODE;
    /**
     * Tracks whether the contextual action mode is running, which decides whether a click opens a
     * connection or toggles its selection.
     */
    protected ActionModeHelper actionModeHelper = new ActionModeHelper();

    /**
     * Used by the close-all-connections menu item.
     */
    private void disconnectAllSessions() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    private int getEmptyLayoutId() {
        return R.layout.terminals_empty_layout;
    }

    private void setUpExtras() {

    }

    /**
     * Applies the default margin to the command-line quick connect layout, measured against the
     * given root view.
     */
    private void setupQuickConnect(View v) {
        ViewGroup quickConnectLayout = (ViewGroup) v.findViewById(R.id.quick_connect_cli_layout);
        LayoutUtil.applyDefaultMargin(v, quickConnectLayout);
    }

    /**
     * Spacing, adapter and selection mode all depend on viewMode, so this must run after onCreate
     * has restored it. The activity's floating action button and menu are hidden because this
     * screen does not use them.
     */
    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        final int dimenHorizontalGrid = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int dimenVerticalGrid;
        // Grid mode uses the taller terminal-preview vertical gap; list mode uses the ordinary
        // grid gap.
        if (viewMode == ViewMode.GRID_MODE) {
            dimenVerticalGrid = getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid);
        } else {
            dimenVerticalGrid = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        }
        itemDecoration = new SpacingItemDecoration(dimenHorizontalGrid, dimenVerticalGrid);
        recyclerView.addItemDecoration(itemDecoration);
        setupQuickConnect(rootView);

        // The button and the menu belong to the hosting activity and may be absent, hence the null
        // checks.
        FloatingActionButton fabButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fabButton != null) {
            fabButton.setImageResource(R.drawable.fab_add);
            fabButton.hide(false);
            fabButton.setEnabled(true);
        }

        FloatingActionMenu fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (fabMenu != null) {
            fabMenu.removeAllMenuButtons();
            fabMenu.hideMenuButton(false);
        }

        adapter = createAdapter();
        // Selection mode is on only in grid mode; refreshConnections applies it again after each
        // toggle.
        adapter.setSelectionMode(viewMode == ViewMode.GRID_MODE);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        View view = rootView.findViewById(R.id.quick_connect_layout);
        view.setOnClickListener(new QuickConnectClickListener(this, rootView));
    }

    /**
     * Menu resource inflated by onCreateActionMode through the helper.
     */
    public int getContextualMenuId() {
        return R.menu.connections_contextual_menu;
    }

    /**
     * Overridable hook; the adapter gets the shared items list and this fragment as its selection
     * listener.
     */
    protected ConnectionsAdapter createAdapter() {
        return new ConnectionsAdapter(items, this);
    }

    /**
     * Appends without clearing, so callers must clear items first, as refreshConnections does.
     */
    protected void loadConnections() {
        List<ActiveConnection> connections = getActiveConnections();
        for (ActiveConnection connection : connections) {
            items.add(new ConnectionsAdapter.ConnectionItem(connection));
        }
    }

    /**
     * Rebuilds the list and updates the empty hint even when no adapter exists yet. With zero
     * active sessions it calls updateSearchState(true, null), which brings up the empty hint.
     */
    public void refreshConnections() {
        items.clear();
        loadConnections();
        if (adapter != null) {
            adapter.setSelectionMode(viewMode == ViewMode.GRID_MODE);
            adapter.notifyDataSetChanged();
        }
        emptyViewHelper.updateSearchState(items.size() == 0, null);
    }

    @Override
    public int getTitleResId() {
        return R.string.connections_fragment;
    }

    /**
     * The recycler layout is inflated straight into the grid layout's content frame, and the empty
     * layout into the recycler layout's empty container. setupRecyclerView then works on the
     * combined tree.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View grid = inflater.inflate(R.layout.grid_view_layout, container, false);
        View recycler = inflater.inflate(R.layout.terminals_recycler_layout, (FrameLayout) grid.findViewById(R.id.content_frame));
        ViewGroup layout = recycler.findViewById(R.id.empty_view_container);

        // The layout id is always nonzero here, so the real guard is that the empty container
        // exists.
        if (getEmptyLayoutId() != 0 && layout != null) {
            View emptyLayout = inflater.inflate(getEmptyLayoutId(), layout);
            emptyViewHelper.bindHintView(emptyLayout);
            emptyViewHelper.setHintResId(R.string.empty_terminals_hint_text);
        }

        setupRecyclerView(grid);
        setUpExtras();
        // Must follow setupRecyclerView, which is what assigns recyclerView.
        hintHelper.attach(getActivity(), recyclerView);

        return grid;
    }

    /**
     * During action mode a click toggles selection. At zero selected items the mode finishes;
     * otherwise invalidate reruns onPrepareActionMode, so selecting a second item hides the
     * single-item actions. Outside action mode the position is bounds-checked and the connection
     * is passed along with its id narrowed to int.
     */
    @Override
    public void onItemClick(int position, SelectionCallback selectionCallback) {
        if (actionModeHelper.isActive()) {
            adapter.setAnimationDuration(300L);
            adapter.toggleSelection(position);
            selectionCallback.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            if (adapter.getSelectedItemCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            if (items.size() > position) {
                ConnectionsAdapter.ConnectionItem item = items.get(position);
                if (actionListener != null) {
                    actionListener.onConnectionClick(item.connection, (int) item.connection.getId());
                }
            }
        }
    }

    /**
     * Clears and redraws only when something is still selected, which avoids a needless full
     * rebind.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeHelper.dismiss();
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The change-view icon shows the mode the user would switch to: the module icon in list mode,
     * the bulleted-list icon in grid mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.terminals_menu, menu);

        MenuItem changeViewItem = menu.findItem(R.id.change_view);
        if (changeViewItem != null) {
            if (viewMode != null) {
                if (viewMode.equals(ViewMode.LIST_MODE)) {
                    changeViewItem.setIcon(R.drawable.ic_view_module);
                } else {
                    changeViewItem.setIcon(R.drawable.ic_format_list_bulleted);
                }
            }
        }
        ThemeUtils.tintMenuItems(menu, false);
    }

    /**
     * Ends any running selection before handing the command-line quick connect layout to the
     * listener.
     */
    public void handleQuickConnect(View rootView, View clickedView) {
        if (actionModeHelper.isActive()) {
            actionModeHelper.finish();
        }
        if (quickConnectListener != null) {
            quickConnectListener.onQuickConnect(rootView.findViewById(R.id.quick_connect_cli_layout));
        }
    }

    public void setActionListener(ConnectionActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setQuickConnectListener(QuickConnectListener listener) {
        this.quickConnectListener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return actionModeHelper.onCreateActionMode(actionMode, menu, getContextualMenuId());
    }

    /**
     * Single-connection actions use only the first selected position, while delete covers every
     * selected position. An unknown item id returns false and leaves the mode open. With no
     * selection it returns true without finishing the mode, and a null connection still finishes
     * it.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        List<Integer> selectedIds = adapter.getSelectedPositions();

        if (selectedIds.size() > 0) {
            int pos = selectedIds.get(0);
            BaseConnection connection = items.get(pos).connection;
            if (connection != null) {

                switch (menuItem.getItemId()) {
                    case R.id.connect:
                        this.actionListener.onConnect(connection);
                        break;
                    case R.id.duplicate:
                        this.actionListener.onDuplicate(connection);
                        break;
                    case R.id.delete:
                        deleteSelectedConnections();
                        break;
                    case R.id.add_to_host:
                        this.actionListener.onAddToHost(connection);
                        break;
                    case R.id.close_connection:
                        // Closes the terminal session whose id matches the connection's id,
                        // narrowed to int.
                        SessionManager.getInstance().disconnectTerminalSession((int) connection.getId(), true);
                        break;
                    default:
                        return false;
                }
            }
            actionMode.finish();
        }
        return true;
    }

    /**
     * Disconnects the session at the position, ending any action mode first; positions beyond the
     * list are ignored.
     */
    @Override
    public void onItemAction(int position) {
        if (items.size() > position) {
            ConnectionsAdapter.ConnectionItem item = items.get(position);
            if (actionModeHelper.isActive()) {
                actionModeHelper.finish();
            }
            SessionManager.getInstance().disconnectTerminalSession((int)item.connection.getId(), true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem closeAllItem = menu.findItem(R.id.close_all_connections);
        if (closeAllItem != null) {
            SessionManager sessionManager = SessionManager.getInstance();
            // Close-all is enabled only while at least one terminal session id exists.
            closeAllItem.setEnabled(sessionManager.getTerminalSessionIds().size() > 0);
            ThemeUtils.tintMenuItemByEnabled(closeAllItem);
        }
    }

    /**
     * A long click behaves exactly like a check.
     */
    @Override
    public boolean onItemLongClick(int position, SelectionCallback selectionCallback) {
        return onItemCheck(position, selectionCallback);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        List<Integer> selectedIds = adapter.getSelectedPositions();
        if (selectedIds.size() == 1) {
            int pos = selectedIds.get(0);
            BaseConnection connection = items.get(pos).connection;
            if (connection != null) {
                menu.setGroupVisible(R.id.menu_group_individual, true);
                // Hidden by default; the loop below shows it again when a matching session is
                // found.
                menu.findItem(R.id.close_connection).setVisible(false);
                // Add-to-host is offered only for a connection that has no host id.
                menu.findItem(R.id.add_to_host).setVisible(connection.getHostId() == null);

                // Closing is offered only while the connection still has a terminal session
                Collection<Integer> terminalSessionIds = SessionManager.getInstance().getTerminalSessionIds();
                for (int id : terminalSessionIds) {
                    // The int session id is widened to long for the comparison with the connection
                    // id.
                    if (id == connection.getId()) {
                        menu.findItem(R.id.close_connection).setVisible(true);
                    }
                }
            }
        } else {
            // Individual actions apply to a single selection only
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }
        ThemeUtils.tintMenuItems(menu, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.change_view:
                // The local variable holds the new mode returned by the toggle and shadows the
                // field.
                final ViewMode viewMode = toggleViewMode();
                switch (viewMode) {
                    case LIST_MODE:
                        item.setIcon(R.drawable.ic_view_module);
                        ThemeUtils.tintMenuItemIcon(item, false);
                        itemDecoration.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_space_grid));
                        break;
                    case GRID_MODE:
                        item.setIcon(R.drawable.ic_format_list_bulleted);
                        ThemeUtils.tintMenuItemIcon(item, false);
                        itemDecoration.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid));
                        break;
                    default:
                        break;
                }
                // Rebuilds the list and applies the adapter's selection mode for the new layout.
                refreshConnections();
                return true;
            case R.id.close_all_connections:
                disconnectAllSessions();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The first check toggles the item and then starts the action mode. While the mode is active,
     * a check is handled like a click. It always reports the event as consumed.
     */
    @Override
    public boolean onItemCheck(int position, SelectionCallback selectionCallback) {
        adapter.setAnimationDuration(300L);
        if (!actionModeHelper.isActive()) {
            adapter.toggleSelection(position);
            selectionCallback.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            actionModeHelper.start((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, selectionCallback);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        preferences = TermiusStorage.getInstance().getPreferences();
        // The stored int is used as an index into ViewMode.values(), matching the ordinal that
        // onDestroyView saves, so it must be a valid ordinal. The resource integer supplies the
        // default on first run.
        int lastViewMode = preferences.getInt("LastViewMode", this.getResources().getInteger(R.integer.default_view_mode));
        viewMode = ViewMode.values()[lastViewMode];
    }

    @Override
    public void onDestroyView() {
        hintHelper.detach();
        super.onDestroyView();
        // Saves the current mode as its ordinal for the next onCreate.
        preferences.edit().putInt("LastViewMode", viewMode.ordinal()).apply();
    }

    @Override
    public void onPause() {
        // Unregistering before the list is cleared keeps change events from refilling it while the
        // fragment is paused.
        EventBus.getInstance().unregister(this);
        items.clear();
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes before registering, so the list is current before change events start
        // arriving.
        refreshConnections();
        EventBus.getInstance().register(this);
    }

    /**
     * The hotkey opens quick connect with no layout view and then posts a toast event for the
     * activity to show.
     */
    @Subscribe
    public void onNewItemEvent(HotkeyHandler.HotkeyHelpEvent event) {
        quickConnectListener.onQuickConnect(null);
        EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(getString(R.string.hotkey_quickconnect_toast)));
    }

    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        refreshConnections();
    }

    @Subscribe
    public void updateCurrentConnections(ActiveConnectionsChangedEvent event) {
        refreshConnections();
    }

    /**
     * Flips between the two modes; any other value falls back to list mode.
     */
    public ViewMode toggleViewMode() {
        switch (viewMode) {
            case LIST_MODE:
                viewMode = ViewMode.GRID_MODE;
                break;
            case GRID_MODE:
                viewMode = ViewMode.LIST_MODE;
                break;
            default:
                viewMode = ViewMode.LIST_MODE;
                break;
        }
        return viewMode;
    }

    /**
     * Positions are read before the selections are cleared, and null connections are skipped. For
     * example, positions [0, 2] holding connections with ids 5 and 9 produce the array [5, 9].
     */
    public void deleteSelectedConnections() {
        List<Integer> itemIds = this.adapter.getSelectedPositions();
        adapter.clearSelections();
        List<Long> connectionIds = new ArrayList<>();
        for (int position : itemIds) {
            BaseConnection connection = items.get(position).connection;
            if (connection != null) {
                connectionIds.add(connection.getId());
            }
        }
        long[] ids = new long[connectionIds.size()];
        for (int i = 0; i < connectionIds.size(); i++) {
            ids[i] = connectionIds.get(i);
        }
        this.actionListener.onDelete(ids);
    }

    /**
     * Overridable source of the connections that loadConnections wraps into items.
     */
    protected List<ActiveConnection> getActiveConnections() {
        return SessionManager.getInstance().getActiveTerminalConnection();
    }
}

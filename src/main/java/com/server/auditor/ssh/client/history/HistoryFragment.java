/*
 * Shows the user's connection history as a grid grouped under day labels, with selection, deletion
 * and clearing. Loader 0 (UsedHostsLoader) is restarted on resume, on every sync-state change and
 * on each HistoryUpdateEvent; onLoadFinished rebuilds the items list, notifies the adapter and
 * updates the empty hint, the options menu and the stored history count. A long press or check
 * starts an action mode in which taps toggle selection and the menu connects, adds to hosts or
 * deletes. Clear-all, deletion and pull-to-refresh first run checkConnectionAsync and continue in
 * small callback objects that call back into this fragment with the Boolean result. EventBus
 * delivery is live only between onStart and onStop, and setConnectionHandler must be called before
 * taps can connect.
 */
package com.server.auditor.ssh.client.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.ui.AdaptiveGridController;
import com.server.auditor.ssh.client.ui.SearchHintController;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.groups.SpacingItemDecoration;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.sync.SyncHelper;
import com.server.auditor.ssh.client.utils.SnackbarFactory;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogBuilders;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class HistoryFragment extends Fragment implements
        ConnectionListener,
        ActionMode.Callback,
        ItemActionListener,
        HistoryAdapter.DetailsListener,
        LoaderManager.LoaderCallbacks<List<UsedHost>> {

    HistoryAdapter adapter;
    RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private HistoryConnectionHandler connectionHandler;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Flat list the adapter draws: a header item whenever the day label changes, then the host
     * item; onLoadFinished refills it in place.
     */
    private List<HistoryAdapter.HistoryItem> items = new ArrayList<HistoryAdapter.HistoryItem>();
    /**
     * While its action mode is active, taps toggle selection instead of connecting.
     */
    ActionModeHelper selectionHelper = new ActionModeHelper();
    private AdaptiveGridController layoutManagerProvider = new AdaptiveGridController();

    /**
     * Copied from the latest HistoryUpdateEvent; only when it is true does onLoadFinished end the
     * scroll listener's pending load.
     */
    boolean needsReload = false;
    private SearchHintController emptyViewHelper = new SearchHintController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Bound to this fragment's lifecycle; each emitted sync state reloads the history.
        TermiusStorage.getInstance().getSyncStateLiveData().observe(this, new SyncStateObserver(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.grid_view_layout, container, false);

        FrameLayout fLayout = mRootView.findViewById(R.id.content_frame);
        // When a root is given, inflate attaches the layout to content_frame and returns
        // content_frame itself, so the lookups below search inside it.
        View inflatedContent = inflater.inflate(R.layout.history_swipable_recycler_fragment, fLayout);
        ViewGroup viewGroup = (ViewGroup) inflatedContent;

        ViewGroup emptyContainer = viewGroup.findViewById(R.id.empty_view_container);
        // The hint is bound only when the inflated layout has an empty-view container.
        if (getEmptyLayoutId() != 0 && emptyContainer != null) {
            View emptyView = inflater.inflate(getEmptyLayoutId(), emptyContainer);
            emptyViewHelper.bindHintView(emptyView);
            emptyViewHelper.setHintResId(R.string.empty_hint_history);
        }

        // Must come before attach below, which receives the recyclerView created here.
        setupRecyclerView(mRootView);

        swipeRefreshLayout = (MultiSwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        layoutManagerProvider.setListener(new GridChangeCallback(this));
        layoutManagerProvider.attach(getActivity(), recyclerView);

        return mRootView;
    }

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    private int getEmptyLayoutId() {
        return R.layout.history_empty_layout;
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new RefreshListener(this);
    }

    private void setupRecyclerView(View mRootView) {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        int spaceH = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int spaceV = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spaceH, spaceV));
        // The button and the menu belong to the activity and may be missing; each is changed only
        // when it is found.
        FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.show(false);
            floatingActionButton.setEnabled(true);
        }
        FloatingActionMenu floatingActionMenu = getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            // This screen uses no floating menu, so its buttons are removed and the menu is
            // hidden.
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }
        // Built over items; later changes reach the screen through notifyDataSetChanged in
        // onLoadFinished.
        adapter = new HistoryAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void onGridLayoutReady(GridLayoutManager manager) {
        setupScrollListener();
    }

    /**
     * The listener is created once per view and reused when the grid changes. onStop() sets it back
     * to null, so the next view gets one built on its own layout manager.
     */
    private void setupScrollListener() {
        if (scrollListener == null) {
            scrollListener = new LoadMoreListener(this, layoutManagerProvider.getLayoutManager());
        }
        // Removing first keeps a single registration when a grid change runs this again with the
        // same listener.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        if (selectionHelper.isActive()) {
            // The same offset is set on the adapter and then passed to the row callback, whether
            // the row is being selected or cleared.
            adapter.setOffset(300L);
            adapter.toggleSelection(position);
            callback.onSelectionChanged(adapter.isSelected(position), adapter.getOffset());
            // Clearing the last selection ends the mode, and onDestroyActionMode tidies up;
            // otherwise invalidate makes onPrepareActionMode redo the title. For example, with 2
            // selected, tapping one gives "1 selected".
            if (adapter.getSelectedItemCount() == 0) {
                selectionHelper.getActionMode().finish();
            } else {
                selectionHelper.getActionMode().invalidate();
            }
        } else {
            // The position indexes items directly, so the adapter's rows and this list must stay
            // aligned.
            HistoryAdapter.HistoryItem item = items.get(position);
            // Only host rows (view type 1) connect; header taps are ignored, and so is any tap
            // made before setConnectionHandler has been called.
            if (connectionHandler != null && item.getViewType() == 1) {
                connectionHandler.onHistoryItemClick(item.host, item.host.getId());
            }
        }
    }

    /** The info button of a host row opens the entry's details, unless rows are being selected. */
    @Override
    public void onItemDetails(int position) {
        if (!selectionHelper.isActive() && connectionHandler != null && position >= 0 && position < items.size()
                && items.get(position).getViewType() == 1) {
            connectionHandler.showDetails(items.get(position).host);
        }
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        // A long press behaves exactly like a check.
        return onItemCheck(position, callback);
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        adapter.setOffset(300L);
        // Outside selection, this toggles the row and starts the action mode; inside it, a check
        // is handled as a tap.
        if (!selectionHelper.isActive()) {
            adapter.toggleSelection(position);
            callback.onSelectionChanged(adapter.isSelected(position), adapter.getOffset());
            selectionHelper.start((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, callback);
        }
        // Always true, so the long press is consumed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also refreshes the pull-to-refresh state.
        reloadHistory();
    }

    @Override
    public void onDestroyView() {
        // The grid controller is detached while the view still exists.
        layoutManagerProvider.detach();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds only when the recycler already uses the provider's manager; otherwise binding
        // waits for onGridLayoutReady.
        if (recyclerView != null && layoutManagerProvider.getLayoutManager() != null
                && recyclerView.getLayoutManager() == layoutManagerProvider.getLayoutManager()) {
            setupScrollListener();
        }
        // Paired with the unregister call in onStop().
        EventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        // Removes every scroll listener from the list, not only the load-more one.
        recyclerView.clearOnScrollListeners();
        scrollListener = null;
        EventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public Loader<List<UsedHost>> onCreateLoader(int id, Bundle args) {
        // Id 0 is the only loader id this fragment restarts.
        return new UsedHostsLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<List<UsedHost>> loader) {
        // Empties the list without notifying the adapter.
        items.clear();
    }

    @Override
    public void onLoadFinished(Loader<List<UsedHost>> loader, List<UsedHost> data) {
        adapter.setLoading(false);
        stopLoadingMore();
        items.clear();
        String monthStr = null;
        for (UsedHost usedHost : data) {
            // Trace: hosts labelled A, A, B give items [A, host, host, B, host], which is five
            // positions.
            if (monthStr == null) {
                monthStr = getRelativeDate(usedHost);
                items.add(new HistoryAdapter.HistoryItem(monthStr));
            } else {
                String currentMonth = getRelativeDate(usedHost);
                // Only the previous label is compared, so labels in the order A, B, A produce
                // three headers.
                if (!monthStr.equals(currentMonth)) {
                    monthStr = currentMonth;
                    items.add(new HistoryAdapter.HistoryItem(monthStr));
                }
            }
            items.add(new HistoryAdapter.HistoryItem(usedHost));
        }
        // An empty result still notifies the adapter, so the grid clears and the empty hint can
        // appear.
        adapter.notifyDataSetChanged();

        updateEmptyState();
        if (getActivity() != null) {
            // The menu is redrawn so onPrepareOptionsMenu can show or hide clear-all for the new
            // list.
            getActivity().invalidateOptionsMenu();
        }

        // Counts hosts only: data.size() excludes the header items added above.
        TermiusStorage.getInstance().setHistoryCount(data.size());
    }

    private String getRelativeDate(UsedHost usedHost) {
        // Hosts fall under one header when the labels of their parsed createdAt values are equal
        // strings.
        return DateTimeUtils.relativeDayLabel(DateTimeUtils.parseSyncDate(usedHost.getCreatedAt()).getTime()).toString();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionHelper.dismiss();
        // Only a non-empty selection is cleared and redrawn.
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return selectionHelper.onCreateActionMode(mode, menu, getContextMenuId());
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selected = adapter.getSelectedPositions();
        mode.setTitle(Integer.toString(selected.size()) + " selected");
        // The individual group shows only when exactly one row is selected: 1 selected shows it, 3
        // selected hides it.
        menu.setGroupVisible(R.id.menu_group_individual, selected.size() == 1);
        if (selected.size() == 1) {
            menu.setGroupVisible(R.id.menu_group_individual, true);
        } else {
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }
        ThemeUtils.tintMenuItems(menu, true);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selected = adapter.getSelectedPositions();
        // With nothing selected, the list scrolls to the top, false is returned and the mode stays
        // open.
        if (selected.size() == 0) {
            recyclerView.scrollToPosition(0);
            return false;
        }

        // Connect and add-to-host use only the host at the first selected position.
        UsedHost host = items.get(selected.get(0)).host;

        switch (item.getItemId()) {
            case R.id.connect:
                connectionHandler.startSession(host);
                break;
            case R.id.add_to_host:
                connectionHandler.addToHost(host);
                break;
            case R.id.delete:
                // Runs before mode.finish below, so the selected positions are read before
                // onDestroyActionMode clears them.
                deleteSelectedItems();
                break;
            default:
                return false;
        }

        // Ending the mode calls onDestroyActionMode, which clears the selection.
        mode.finish();
        return true;
    }

    public void deleteSelectedItems() {
        final List<Integer> integers = adapter.getSelectedPositions();
        List<Long> hostsIds = new ArrayList<>();
        if (integers != null) {
            int count = items.size();
            for (Integer index : integers) {
                // Positions at or beyond the list size are skipped: with 5 items, selections 2 and
                // 7 yield one id.
                if (index < count) {
                    hostsIds.add(items.get(index).host.getId());
                }
            }
        }
        final long[] ids = new long[hostsIds.size()];
        for (int i = 0; i < hostsIds.size(); i++) ids[i] = hostsIds.get(i);
        // The ids are captured now; the deletion itself waits for the connectivity result.
        ConnectionCheckKt.checkConnectionAsync(getActivity(), new SelectIdsFunction(this, ids));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.clear_all_connections) != null) {
            // Headers count too, but each header comes with a host, so the item shows whenever the
            // history is non-empty.
            menu.findItem(R.id.clear_all_connections).setVisible(items.size() > 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Entries already in the menu are removed before history_menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void confirmClearAll() {
        // Clear-all always starts with a connectivity check; the dialog or the snackbar follows in
        // showClearAllDialog.
        ConnectionCheckKt.checkConnectionAsync(getActivity(), new ClearAllConfirmFunction(this));
    }

    public Unit showClearAllDialog(Boolean isOnline) {
        // Logged out, the dialog shows whatever the result is; logged in, it shows only when the
        // Boolean is true, and otherwise the snackbar offers a retry.
        if (!TermiusStorage.getInstance().isUserAuthorized() || isOnline) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            ConfirmDialogBuilders dialogBuilders = new ConfirmDialogBuilders(builder);
            ClearDialogClickListener listener = new ClearDialogClickListener(this);
            dialogBuilders.buildClearRecentDialog()
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create()
                    .show();
        } else {
            showSnackbarMessage();
        }
        return null;
    }

    /**
     * Same gate as showClearAllDialog: logged out or a true result deletes, otherwise the snackbar
     * is shown.
     */
    public Unit deleteLocalItems(long[] itemIds, Boolean isOnline) {
        if (!TermiusStorage.getInstance().isUserAuthorized() || isOnline) {
            connectionHandler.deleteItems(itemIds);
            // The stored count is read from the database, because the reload triggered by
            // deleteItems has not run yet.
            TermiusStorage.getInstance().setHistoryCount(
                    App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted().size());
        } else {
            showSnackbarMessage();
        }
        return null;
    }

    /**
     * Logged out: local rows are deleted right away. Logged in: deletion waits on another
     * connectivity check. The update event is posted once the rows are gone. Both buttons close
     * the dialog.
     */
    public void onClearDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!TermiusStorage.getInstance().isUserAuthorized()) {
                App.getInstance().getLastConnectionDbAdapter().deleteAllItems();
                EventBus.getInstance().post(new HistoryUpdateEvent());
            } else {
                ConnectionCheckKt.checkConnectionAsync(getActivity(), new VisibilityFunction(this));
            }
        }
        dialog.cancel();
        dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item goes to the default handling.
        if (!(item.getItemId() == R.id.clear_all_connections)) {
            return super.onOptionsItemSelected(item);
        }
        confirmClearAll();
        return true;
    }

    /**
     * Needs the fragment's root view and is skipped when getView() returns null. The action
     * restarts the clear-all flow.
     */
    private void showSnackbarMessage() {
        View view = getView();
        if (view != null) {
            Snackbar snackbar = SnackbarFactory.make(getActivity(), view,
                    R.string.history_snackbar_message, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.history_snackbar_action, new ClearAllClickListener(this));
            snackbar.show();
        }
    }

    public Unit clearAllHistory(Boolean isOnline) {
        // Only the connectivity result is checked here; when it is true, the local table is
        // emptied, the history API is asked to delete all remote history, and the list reloads.
        if (isOnline) {
            App.getInstance().getLastConnectionDbAdapter().deleteAllItems();
            App.getInstance().getHistoryApiAdapter().deleteAllHistory();
            EventBus.getInstance().post(new HistoryUpdateEvent());
        } else {
            showSnackbarMessage();
        }
        return null;
    }

    public void onClearAllClick(View v) {
        confirmClearAll();
    }

    public void onSyncStateChanged(Boolean isEnabled) {
        // The new state itself is not used; any change triggers a reload.
        reloadHistory();
    }

    /**
     * Acts only when isAdded() is true. It restarts loader 0 and then posts StopRefreshEvent.
     */
    public void handleHistoryUpdate(HistoryUpdateEvent event) {
        if (isAdded()) {
            // Overwritten by each event, so a default event clears an earlier true.
            needsReload = event.getNeedsReload();
            // forceLoad is called so the load starts right away.
            LoaderManager.getInstance(this).restartLoader(0, null, this).forceLoad();
            EventBus.getInstance().post(new StopRefreshEvent());
        }
    }

    private void reloadHistory() {
        LoaderManager.getInstance(this).restartLoader(0, null, this).forceLoad();
        // The swipe state is refreshed from a connectivity check after each reload request.
        ConnectionCheckKt.checkConnectionAsync(getActivity(), new UpdateSwipeFunction(this));
    }

    public Unit updateSwipeEnabled(Boolean isOnline) {
        // Pull-to-refresh is enabled only for a logged-in user with a true result, and a
        // StartRefreshEvent is then posted.
        if (TermiusStorage.getInstance().isUserAuthorized() && isOnline) {
            swipeRefreshLayout.setEnabled(true);
            postRefreshStarted();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        return null;
    }

    public int getContextMenuId() {
        return R.menu.history_contextual_menu;
    }

    private void stopLoadingMore() {
        // Without a listener (after onStop) or without a reload request, the pending load is left
        // as it is.
        if (needsReload && scrollListener != null) {
            scrollListener.finishLoading();
        }
    }

    /**
     * The empty hint is shown only when the list is empty and the swipe layout is not refreshing.
     */
    public void updateEmptyState() {
        boolean emptyList = items == null || items.size() == 0;
        boolean callSuper = emptyList && !swipeRefreshLayout.isRefreshing();

        emptyViewHelper.updateSearchState(callSuper, null);
    }

    private void postRefreshStarted() {
        EventBus.getInstance().post(new StartRefreshEvent());
    }

    public void setConnectionHandler(HistoryConnectionHandler handler) {
        // Until this is called, taps and detail requests are ignored.
        connectionHandler = handler;
    }

    /** A pull runs a sync; its end reloads the list and stops the refresh (HistoryUpdateEvent). */
    public static void requestRefresh(HistoryFragment view) {
        SyncHelper.startSync(() -> EventBus.getInstance().post(new HistoryUpdateEvent()));
    }

    @Subscribe
    public void onHistoryUpdated(HistoryUpdateEvent event) {
        if (recyclerView != null) {
            // Handled on the list's message queue rather than inside the bus callback; skipped
            // when the list view does not exist.
            recyclerView.post(new HistoryUpdateRunnable(this, event));
        }
    }

    @Subscribe
    public void startRefreshing(StartRefreshEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void stopRefreshing(StopRefreshEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posted by postRefreshStarted when pull-to-refresh is enabled.
     */
    public static class StartRefreshEvent {
    }

    /**
     * Posted by handleHistoryUpdate after each reload request.
     */
    public static class StopRefreshEvent {
    }
}

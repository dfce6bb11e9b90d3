/*
 * Shows one list of shell snippets and port knocking entries, with search, sorting, multi-select
 * edit and delete, pull-to-refresh sync and a floating menu for creating items. ItemsLoader reads
 * both tables off the main thread and passes the result to onLoadFinished, which stores it in
 * allItems. applyFilter then rebuilds displayedItems, the same list the adapter renders, and
 * notifies the adapter. A tap either toggles selection while the action mode is active or opens an
 * execution or picker screen by replacing the activity's content_frame. reloadItems forces the
 * loader to run again; it is called from onResume, after deletes, when search is cleared and when
 * a sync ends.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.utils.sync.SyncHelper;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.HotkeyHandler;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.events.common.StateChangedEvent;
import com.server.auditor.ssh.client.ui.AdaptiveGridController;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.ui.SearchHintController;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.groups.SpacingItemDecoration;
import com.server.auditor.ssh.client.history.ActionModeHelper;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;
import com.server.auditor.ssh.client.utils.sorting.SortType;
import com.server.auditor.ssh.client.utils.sorting.SortingHelper;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SnippetsFragment extends Fragment
        implements ConnectionListener, ActionMode.Callback, ItemActionListener,
        LoaderManager.LoaderCallbacks<List<SnippetListAdapter.ListEntry>> {

    /**
     * Tracks whether the contextual action mode is running; onItemClick and onItemSelectClick
     * branch on isActive, and this fragment is the mode's callback.
     */
    protected ActionModeHelper selectionHelper = new ActionModeHelper();
    /**
     * Drives the empty-list hint; applyFilter tells it to show only when the filtered list is
     * empty after the first load.
     */
    protected SearchHintController emptyStateHelper = new SearchHintController();

    protected SnippetListAdapter adapter;
    protected RecyclerView recyclerView;
    Toolbar toolbar;

    private AdaptiveGridController recyclerHelper = new AdaptiveGridController();
    private MultiSwipeRefreshLayout swipeRefreshLayout;

    private SortingHelper sortHelper;
    private MenuItem searchItem;

    /**
     * Backing list of the adapter, handed over in setupRecyclerView and only changed in place
     * afterwards. Adapter positions, selections and getSnippetItem all index into it, so
     * reassigning the field would split it from what the adapter shows.
     */
    private List<SnippetListAdapter.ListEntry> displayedItems = new ArrayList<>();
    /**
     * Unfiltered loader result, headers included when the loader adds them; replaced on each
     * onLoadFinished and cleared on loader reset.
     */
    private List<SnippetListAdapter.ListEntry> allItems = new ArrayList<>();

    private boolean searchVisible;
    /**
     * Stays true until the first load arrives, which keeps the empty-state hint hidden while the
     * list is empty only because nothing has loaded yet.
     */
    private boolean firstLoad = true;
    /**
     * When true, onResume skips the reload and keeps the current list.
     */
    private boolean keepDataOnResume = false;

    private SnippetsCallback callback;

    private FloatingActionMenu floatingActionMenu;

    /**
     * Text that applyFilter is called with after every load and loader reset, so new data stays
     * filtered; clearSearch empties it.
     */
    String searchQuery = "";
    /**
     * While true, loader callbacks leave the options menu alone instead of invalidating it.
     */
    boolean menuLocked = false;

    /**
     * Deletes each selected snippet and port knocking entry through the API adapters, tells the
     * host callback, then reloads. Positions index displayedItems, which matches the adapter's
     * rows because the adapter is built over that list. Rows of any other type are skipped.
     * onActionItemClicked calls this before actionMode.finish(), so the selection is still intact
     * here.
     */
    private void deleteSelectedItems() {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.isEmpty()) {
            return;
        }

        adapter.setSelectedId(0);

        long[] snippetIdToDelete = new long[selectedPositions.size()];
        long[] snippetPortKnockingIdToDelete = new long[selectedPositions.size()];
        for (int i = 0; i < selectedPositions.size(); i++) {
            snippetIdToDelete[i] = -1;
            snippetPortKnockingIdToDelete[i] = -1;
            int itemPosition = selectedPositions.get(i);
            // Each row is looked up again by local id, so the API adapter receives the stored
            // model rather than the list item.
            if (displayedItems.get(itemPosition).getItemType() == 0) {
                SnippetDBModel snippetDBModel = App.getInstance().getSnippetDBAdapter()
                        .getItemByLocalId(displayedItems.get(itemPosition).snippetItem.getId());
                App.getInstance().getSnippetApiAdapter().deleteItem(snippetDBModel);
            } else if (displayedItems.get(itemPosition).getItemType() == 1) {
                PortKnockingDBModel portKnockingDBModel = App.getInstance().getPortKnockingDBAdapter()
                        .getItemByLocalId(displayedItems.get(itemPosition).portKnockingItem.getId());
                App.getInstance().getPortKnockingApiAdapter().deleteItem(portKnockingDBModel);
            }
        }
        // The host that set a callback through setCallback hears of the delete.
        if (callback != null) {
            callback.onItemsDeleted();
        }
        // The deleted rows disappear once the background load returns through onLoadFinished.
        reloadItems();
    }

    public int getEmptyLayoutRes() {
        return R.layout.snippets_empty_layout;
    }

    /**
     * Reads the stored sort type name, defaulting to SortingHelper.DEFAULT_SORT_TYPE. The stored
     * string must match a SortType constant exactly, or valueOf throws IllegalArgumentException.
     */
    private static SortType getSortType() {
        String sortKey = TermiusStorage
                .getInstance()
                .getPreferences()
                .getString(
                        "snippets_sort_type",
                        SortingHelper.DEFAULT_SORT_TYPE.name());
        return SortType.valueOf(sortKey);
    }

    /**
     * initLoader with id 3 returns the loader already registered under that id, or creates one
     * through onCreateLoader the first time; either way this fragment receives its callbacks.
     */
    private Loader<List<SnippetListAdapter.ListEntry>> getSnippetsLoader() {
        Loader<List<SnippetListAdapter.ListEntry>> loader
                = LoaderManager.getInstance(this).initLoader(3, null, this);

        return loader;
    }

    private MenuItem.OnActionExpandListener getSearchExpandListener() {
        return new SearchExpandListener(this);
    }

    private SearchView.OnQueryTextListener getSearchQueryListener() {
        return new SearchQueryListener(this);
    }

    public void onNewSnippetClick() {
        showSnippetDetail(null);
    }

    public void onNewPortKnockingClick() {
        showPortKnockingDetail(null);
    }

    /**
     * The click listener is attached even when no floating menu was found, but the button is added
     * only to a menu that exists.
     */
    private void addFabMenuButton(FloatingActionButton button, final BaseListFragment.Callback snippetCallback) {
        button.setOnClickListener(new SnippetCallbackClickListener(this, snippetCallback));
        if (floatingActionMenu != null) {
            floatingActionMenu.addMenuButton(button);
        }
    }

    /**
     * Runs the button's action first, then collapses the menu with animation.
     */
    public void onFabMenuButtonClick(BaseListFragment.Callback snippetCallback, View view) {
        snippetCallback.onAction();
        if (floatingActionMenu != null) {
            floatingActionMenu.close(true);
        }
    }

    protected void addSnippetFabButton() {
        FloatingActionButton addSnippetButton = (FloatingActionButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.snippets_new_snippet_menu_button, floatingActionMenu, false);
        addFabMenuButton(addSnippetButton, new SnippetDeleteCallback(this));
    }

    protected void addPortKnockingFabButton() {
        FloatingActionButton portKnockingButton = (FloatingActionButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.snippets_new_port_knock_menu_button, floatingActionMenu, false);

        addFabMenuButton(portKnockingButton, new BaseListFragment.Callback() {
            @Override
            public void onAction() {
                onNewPortKnockingClick();
            }
        });
    }

    /**
     * The position is a displayedItems index, which is also the adapter position.
     */
    public SnippetItem getSnippetItem(int position) {
        return displayedItems.get(position).snippetItem;
    }

    /**
     * Opens the snippet editor over this list with a back-stack entry, so Back returns here;
     * onNewSnippetClick and the hotkey handler pass null for a new snippet.
     */
    private void showSnippetDetail(SnippetDBModel snippetDBModel) {
        SnippetFragment fragment = SnippetFragment.newInstance(snippetDBModel);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    private void showPortKnockingDetail(PortKnockingDBModel portKnockingDBModel) {
        PortKnockingFragment portKnockingFragment = PortKnockingFragment.newInstance(portKnockingDBModel);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, portKnockingFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Starts SnippetProcessingActivity for a snippet and returns at once if no activity is
     * attached. It first pops the back stack up to and including the entry named "shell snippet
     * execution", which showSnippetExecution gives its transaction, so that screen and anything
     * above it are removed. Host and session id lists are added only when non-null, so the
     * receiver sees a missing extra rather than a null one.
     */
    void startSnippetProcessing(SnippetItem snippetItem, boolean needContinueActivity,
                                        ArrayList<Integer> hostIds,
                                        ArrayList<Integer> sessionsIds) {

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        activity.getSupportFragmentManager().popBackStack(
                "shell snippet execution", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Intent snippetProcessingActivity = new Intent(activity, SnippetProcessingActivity.class);
        snippetProcessingActivity.putExtra("snippet_processing_snippet_item", (Parcelable) snippetItem);
        snippetProcessingActivity.putExtra("snippet_processing_add_extension", needContinueActivity);
        if (hostIds != null) {
            snippetProcessingActivity.putExtra("snippet_processing_host_ids_list", hostIds);
        }
        if (sessionsIds != null) {
            snippetProcessingActivity.putExtra("snippet_processing_session_ids_list", sessionsIds);
        }
        snippetProcessingActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(snippetProcessingActivity);
        activity.overridePendingTransition(R.anim.alpha_down_in, R.anim.alpha_down_out);
    }

    /**
     * Grid spacing comes from dimension resources; the adapter is built over displayedItems and is
     * given this fragment.
     */
    private void setupRecyclerView(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        int horizontalDivider = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalDivider = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalDivider, verticalDivider));

        adapter = new SnippetListAdapter(displayedItems, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    void setSearchVisible(boolean visible) {
        searchVisible = visible;
    }

    public void refreshItems() {
        reloadItems();
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    /**
     * Builds the grid container and inflates the swipeable list into its content_frame. When an
     * empty layout exists it binds the hint, which starts hidden through updateSearchState(false,
     * null). It then wires up the recycler, floating menu, refresh colours and grid controller.
     * The sync state LiveData is observed with the view lifecycle owner, so the observer ends with
     * the view and a recreated view registers a new one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = (FrameLayout) contentView.findViewById(R.id.content_frame);

        // Passing contentFrame as root attaches the inflated layout to it and returns contentFrame
        // itself, so the empty container lookup searches inside it.
        View view = inflater.inflate(R.layout.swipable_recycler_fragment, contentFrame);
        ViewGroup emptyViewContainer = (ViewGroup) view.findViewById(R.id.empty_view_container);
        if (getEmptyLayoutRes() != 0 && emptyViewContainer != null) {
            View emptyLayout = inflater.inflate(getEmptyLayoutRes(), emptyViewContainer);
            emptyStateHelper.bindHintView(emptyLayout);
            emptyStateHelper.setHintResId(R.string.empty_snippets_hint);
            TextView searchHintView = (TextView) contentView.findViewById(R.id.search_hint);
            emptyStateHelper.setSearchText(searchHintView);
            emptyStateHelper.updateSearchState(false, null);
        }

        setupRecyclerView(contentView);
        setupFabMenu();

        swipeRefreshLayout = (MultiSwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(getRefreshListener());

        // Paired with recyclerHelper.detach in onDestroyView.
        recyclerHelper.attach(getActivity(), recyclerView);

        TermiusStorage.getInstance().getSyncStateLiveData().observe(getViewLifecycleOwner(), new SnippetLiveDataObserver(this));
        setSearchVisible(searchVisible);

        return contentView;
    }

    /** A pull on any list that uses RefreshListener starts a full sync. */
    static void onSwipeRefresh() {
        App.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * When the sync finishes, setRefreshing(false) hides the spinner and also reloads the items.
     */
    protected SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        // Pull-to-refresh runs a full sync; the refresh ends with it.
        return () -> SyncHelper.startSync(() -> setRefreshing(false));
    }

    /**
     * In selection mode a tap toggles the row. The action mode finishes when the last selection is
     * removed, which runs onDestroyActionMode. Otherwise the mode is invalidated, so
     * onPrepareActionMode refreshes the count title and the edit item. Outside selection mode the
     * tap opens the item by its type, and rows of other types do nothing.
     */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        if (selectionHelper.isActive()) {
            adapter.setSelectedId(300);
            adapter.toggleSelection(position);
            callback.onSelectionChanged(adapter.isSelected(position), adapter.getSelectedId());
            if (adapter.getSelectedItemCount() == 0) {
                selectionHelper.getActionMode().finish();
            } else {
                selectionHelper.getActionMode().invalidate();
            }
        } else {
            SnippetListAdapter.ListEntry entry = displayedItems.get(position);
            ViewUtils.setToolbarElementsColor(toolbar, getResources().getColor(R.color.white));
            if (entry.getItemType() == 0) {
                openSnippet(entry.snippetItem.getId());
            } else if (entry.getItemType() == 1) {
                openPortKnocking(entry.portKnockingItem.getId());
            }
        }
    }

    /**
     * Opens the port knocking picker for the stored entry; if no row has that local id, nothing
     * happens.
     */
    protected void openPortKnocking(long portKnockingLocalId) {
        PortKnockingDBModel portKnockingDBModel = App.getInstance().getPortKnockingDBAdapter()
                .getItemByLocalId(portKnockingLocalId);
        if (portKnockingDBModel != null) {
            PortKnockingItem portKnockingItem = new PortKnockingItem(portKnockingDBModel);
            PortKnockingPickerFragment portKnockingPickerFragment = new PortKnockingPickerFragment();
            portKnockingPickerFragment.setKnockingItem(portKnockingItem);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, portKnockingPickerFragment);
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }

    /**
     * Loads the snippet by local id, marks it for execution and shows the execution tabs; a
     * missing row is ignored.
     */
    protected void openSnippet(long snippetId) {
        SnippetDBModel snippetDBModel = App.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
        if (snippetDBModel != null) {
            SnippetItem snippetItem = new SnippetItem(snippetDBModel);
            snippetItem.setExecute(true);
            showSnippetExecution(snippetItem);
        }
    }

    public int getContextMenuId() {
        return R.menu.snippets_contextual_menu;
    }

    /**
     * Whenever the action mode ends, the helper is dismissed and the floating menu is shown again.
     * Any remaining selection is cleared and every row is rebound, so checked states are redrawn.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        selectionHelper.dismiss();
        if (floatingActionMenu != null) {
            floatingActionMenu.showMenu(true);
        }
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SnippetListAdapter.ListEntry>> loader) {
        // The loader's data is going away, so the full list is emptied and the filter reapplied,
        // which leaves the adapter with no rows.
        allItems.clear();
        if (adapter != null) {
            applyFilter(searchQuery);
        }
        if (getActivity() != null && !menuLocked) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Replaces the full list with the new result, then reapplies the current search, so a reload
     * during a search still shows only matches. Setting firstLoad to false lets applyFilter show
     * the empty hint from now on. Invalidating the menu makes onPrepareOptionsMenu check the
     * search item again, unless menuLocked is set.
     */
    @Override
    public void onLoadFinished(Loader<List<SnippetListAdapter.ListEntry>> loader, List<SnippetListAdapter.ListEntry> data) {
        firstLoad = false;
        allItems.clear();
        allItems.addAll(data);
        // adapter stays null until onCreateView has run; the data is still kept in allItems for
        // later filtering.
        if (adapter != null) {
            applyFilter(searchQuery);
        }
        if (getActivity() != null && !menuLocked) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Inflates the grid menu, wires the search item through SearchViewHelper with this fragment's
     * expand and query listeners, adds the sort entries and tints the icons. It needs the
     * sortHelper created in onCreate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                SearchViewHelper searchHelper = new SearchViewHelper(getActivity(), searchItem);
                searchHelper.setup();
                searchHelper.setOnActionExpandListener(getSearchExpandListener());
                searchHelper.setQueryListener(getSearchQueryListener());
            }

            sortHelper.inflateMenu(menu, inflater);
            ThemeUtils.tintMenuItems(menu, false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The search item is visible only when at least one row is displayed, header rows counted.
        if (menu.findItem(R.id.search) != null) {
            menu.findItem(R.id.search).setVisible(displayedItems.size() > 0);
        }
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        return onItemSelectClick(position, callback);
    }

    /**
     * Edit is offered only when exactly one row is selected. The title is the count followed by
     * the selected string, so two rows give "2" plus that text.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        menu.findItem(R.id.edit).setVisible(adapter.getSelectedItemCount() == 1);
        actionMode.setTitle(Integer.toString(adapter.getSelectedPositions().size()) + getString(R.string.selected));
        ThemeUtils.tintMenuItems(menu, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_type) {
            sortHelper.showSortDialog(getActivity());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        return onItemSelectClick(position, callback);
    }

    /**
     * Shared by long press and check. Outside selection mode it selects the row before starting
     * the action mode, so the first onPrepareActionMode already counts it, and onCreateActionMode
     * hides the floating menu. Inside selection mode it acts as a normal tap and toggles the row.
     * It always returns true, so the gesture counts as handled.
     */
    public boolean onItemSelectClick(int position, SelectionCallback callback) {
        adapter.setSelectedId(300);
        if (!selectionHelper.isActive()) {
            adapter.toggleSelection(position);
            callback.onSelectionChanged(adapter.isSelected(position), adapter.getSelectedId());
            // The cast throws ClassCastException if the hosting activity is not an
            // AppCompatActivity.
            selectionHelper.start((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, callback);
        }
        return true;
    }

    /**
     * Needs an attached activity: it looks up the activity's toolbar and colours its elements from
     * the theme attribute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ViewUtils.setToolbarElementsColor(toolbar, ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.toolbarElementColor));
        }

        // sortHelper must exist before the options menu is built, since onCreateOptionsMenu
        // calls inflateMenu on it.
        sortHelper = new SortingHelper(getActivity(), getSortPreferenceKey(), new ReloadAction(this));
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        boolean isActionModeCreated = selectionHelper.onCreateActionMode(actionMode, menu, getContextMenuId());
        if (isActionModeCreated && floatingActionMenu != null) {
            floatingActionMenu.hideMenu(true);
        }
        return isActionModeCreated;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        // Edit and delete read the current selection, so they run before actionMode.finish(),
        // which ends the mode and clears the selections in onDestroyActionMode. Any other item
        // returns false and leaves the mode open.
        switch (item.getItemId()) {
            case R.id.edit:
                editSelectedItem();
                break;
            case R.id.delete:
                deleteSelectedItems();
                break;
            default:
                return false;
        }
        actionMode.finish();
        return true;
    }

    /**
     * Rebuilds displayedItems from allItems for a query, lowercased with the default locale to
     * match the lowercased titles. The empty hint shows only when no rows remain and a load has
     * already finished. Each rebuild posts StateChangedEvent(false) to the bus.
     */
    public void applyFilter(String query) {
        // Cleared in place because the adapter holds this same list object.
        displayedItems.clear();
        filterItems(query.toLowerCase(Locale.getDefault()));
        emptyStateHelper.updateSearchState(adapter.getItemCount() == 0 && !firstLoad, query);
        adapter.notifyDataSetChanged();
        EventBus.getInstance().post(new StateChangedEvent(false));
    }

    @Override
    public void onDestroyView() {
        recyclerHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so events reach this fragment only between
        // onResume and onPause.
        EventBus.getInstance().unregister(this);

        super.onPause();
    }

    /**
     * Shows the floating menu without animation and registers for bus events. Unless
     * keepDataOnResume is set, it also reloads, so returning from an editor picks up stored
     * changes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (floatingActionMenu != null) {
            floatingActionMenu.showMenu(false);
        }
        EventBus.getInstance().register(this);
        if (!isKeepDataOnResume()) {
            reloadItems();
        }
    }

    protected boolean isKeepDataOnResume() {
        return keepDataOnResume;
    }

    public void setKeepDataOnResume(boolean value) {
        keepDataOnResume = value;
    }

    @Override
    public Loader<List<SnippetListAdapter.ListEntry>> onCreateLoader(int id, Bundle args) {
        return new ItemsLoader(getActivity());
    }

    /**
     * Runs only while the fragment is resumed and registered: it opens a blank snippet editor and
     * posts a toast event with the hotkey hint.
     */
    @Subscribe
    public void onNewItemEvent(HotkeyHandler.HotkeyHelpEvent event) {
        showSnippetDetail(null);
        EventBus.getInstance().post(
                new SshNavigationDrawerActivity.ToastEvent(getString(R.string.hotkey_new_snippet_toast)));
    }

    protected String getSortPreferenceKey() {
        return "snippets_sort_type";
    }

    public void setCallback(SnippetsCallback callback) {
        this.callback = callback;
    }

    /**
     * A null value counts as not refreshing. Whenever the spinner stops, the list is reloaded too,
     * so the end of a sync refreshes the rows.
     */
    public void setRefreshing(Boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing != null && refreshing);
        if (refreshing == null || !refreshing) {
            reloadItems();
        }
    }

    /**
     * Header rows are put into filtered results only while this returns true.
     */
    protected boolean hasHeaders() {
        return true;
    }

    /**
     * Takes the activity's floating menu and removes any buttons already in it, so creating the
     * view again adds no duplicates. It then adds the new snippet and new port knocking buttons
     * and hides the activity's single floating action button. Needs an attached activity.
     */
    protected void setupFabMenu() {
        floatingActionMenu = (FloatingActionMenu) getActivity().findViewById(R.id.fab_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }

        addSnippetFabButton();
        addPortKnockingFabButton();
        closeFabMenu();
        FloatingActionButton floatingActionButton =
                (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
            floatingActionButton.setEnabled(true);
        }
    }

    /**
     * Makes the menu button visible again, without animation, only when it was hidden; an expanded
     * menu is not collapsed here.
     */
    protected void closeFabMenu() {
        if (floatingActionMenu != null && floatingActionMenu.isMenuButtonHidden()) {
            floatingActionMenu.showMenuButton(false);
        }
    }

    /**
     * With an empty query every loaded entry, headers included, is copied as is. Otherwise an
     * entry matches only if its title contains every word of the query. Each section's header is
     * added once, just before its first match, so a section with no matches gets no header.
     * Example: "git pull" gives the words git and pull; the title "Git Pull All" lowercases to
     * "git pull all" and matches, while "Git status" fails on pull. Port knocking entries come
     * first in allItems, so their header comes first too.
     */
    private void filterItems(String query) {

        if (TextUtils.isEmpty(query)) {
            displayedItems.addAll(allItems);
        } else {
            // Leading whitespace yields an empty first word; every string contains the empty
            // string, so that word restricts nothing.
            String[] words = query.split("\\s+");

            boolean shellHeaderAdded = false;
            boolean portKnockingHeaderAdded = false;
            for (SnippetListAdapter.ListEntry item : allItems) {
                if (matchesSnippetFilter(item, words)) {
                    if (hasHeaders() && !shellHeaderAdded) {
                        SnippetListAdapter.ListEntry shellHeader =
                                new SnippetListAdapter.ListEntry(getString(R.string.shell_header));
                        displayedItems.add(shellHeader);
                        shellHeaderAdded = true;
                    }
                    displayedItems.add(item);
                } else if (matchesPortKnockingFilter(item, words)) {
                    if (hasHeaders() && !portKnockingHeaderAdded) {
                        SnippetListAdapter.ListEntry shellHeader =
                                new SnippetListAdapter.ListEntry(getString(R.string.port_knocking_header));
                        displayedItems.add(shellHeader);
                        portKnockingHeaderAdded = true;
                    }
                    displayedItems.add(item);
                }
            }
        }
    }

    // Item type 0 is a snippet entry, 1 is a port knocking entry.
    protected boolean matchesSnippetFilter(SnippetListAdapter.ListEntry item, String[] words) {
        // After the type check, every word must appear in the lowercased title. A null title
        // fails, and so does an entry already in displayedItems, so each entry is added at most
        // once.
        if (item.getItemType() != 0) return false;

        for (String word : words) {
            String itemTitle = item.snippetItem.getTitle();
            if (itemTitle == null
                    || !itemTitle.toLowerCase(Locale.getDefault()).contains(word)
                    || displayedItems.contains(item))
                return false;
        }
        return true;
    }

    /**
     * Same matching rule as matchesSnippetFilter, applied to port knocking entries.
     */
    protected boolean matchesPortKnockingFilter(SnippetListAdapter.ListEntry item, String[] words) {
        if (item.getItemType() != 1) return false;

        for (String word : words)
            if (item.portKnockingItem.getTitle() == null
                    || !item.portKnockingItem.getTitle().toLowerCase(Locale.getDefault()).contains(word)
                    || displayedItems.contains(item))
                return false;
        return true;
    }

    /**
     * Restores the toolbar colour from the theme, hides search, unlocks the menu, empties the
     * query and posts FlagHolder(true). The reload that follows shows every entry again.
     */
    protected void clearSearch() {
        ViewUtils.setToolbarElementsColor(
                toolbar,
                ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.toolbarElementColor));
        setSearchVisible(false);
        menuLocked = false;
        searchQuery = "";

        EventBus.getInstance().post(new FlagHolder(true));

        reloadItems();
    }

    /**
     * forceLoad starts a new background load even when a cached result exists; the result returns
     * through onLoadFinished.
     */
    protected void reloadItems() {
        getSnippetsLoader().forceLoad();
    }

    /**
     * Acts only when exactly one position is selected, the same condition under which
     * onPrepareActionMode shows the edit item.
     */
    public void editSelectedItem() {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions == null) {
            return;
        }

        int size = selectedPositions.size();
        if (size != 1)
            return;

        SnippetListAdapter.ListEntry entry = displayedItems.get(selectedPositions.get(0));

        // Any type other than 0 is handled as port knocking. Without a host callback the list
        // opens its own editors.
        if (entry.getItemType() == 0) {
            if (callback != null) {
                callback.editSnippet(entry.snippetItem.getId());
            } else {
                showSnippetDetail(App.getInstance().getSnippetDBAdapter().getItemByLocalId(entry.snippetItem.getId()));
            }
        } else {
            if (callback != null) {
                callback.editPortKnocking(entry.portKnockingItem.getId());
            } else {
                showPortKnockingDetail(App.getInstance().getPortKnockingDBAdapter().getItemByLocalId(entry.portKnockingItem.getId()));
            }
        }
    }

    /**
     * Replaces the content with the execution tabs under the back-stack name "shell snippet
     * execution", the name that startSnippetProcessing pops. The selection listener is given the
     * fragment, this list and the snippet.
     */
    protected void showSnippetExecution(SnippetItem snippetItem) {
        SnippetTabsFragment fragment = new SnippetTabsFragment();
        fragment.setSnippetItem(snippetItem);
        FragmentActivity activity = getActivity();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.alpha_down_in, R.anim.alpha_down_out);
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack("shell snippet execution");
        transaction.commit();

        fragment.setSelectionListener(new SnippetSelectionCallback(this, fragment, snippetItem));
    }

    /**
     * Background loader for the list. It loads port knocking entries first, then snippets sorted
     * by the stored sort type. Each non-empty section is led by a header when shouldAddHeader
     * returns true. The last delivered list is cached, so a restart hands it out again without a
     * new query.
     */
    public static class ItemsLoader extends AsyncTaskLoader<List<SnippetListAdapter.ListEntry>> {

        /**
         * Last delivered result; null until the first delivery and again after reset.
         */
        private List<SnippetListAdapter.ListEntry> items;

        private ByNameComparator nameComparator = new ByNameComparator();

        private ByDateComparator defaultComparator = new ByDateComparator();

        protected ItemsLoader(Context context) {
            super(context);
        }

        protected boolean shouldAddHeader() {
            return true;
        }

        /**
         * Non-deleted port knocking rows in the order the database adapter returns them; an empty
         * table gives an empty list with no header.
         */
        protected List<SnippetListAdapter.ListEntry> loadPortKnockingItems() {
            List<SnippetListAdapter.ListEntry> listWithPortKnockingHeader = new ArrayList<>();
            List<PortKnockingDBModel> portKnockingDBModels = App
                    .getInstance()
                    .getPortKnockingDBAdapter()
                    .getItemListWhichNotDeleted();

            if (!portKnockingDBModels.isEmpty()) {
                if (shouldAddHeader()) {
                    SnippetListAdapter.ListEntry portKnockingHeader = new SnippetListAdapter.ListEntry(
                            getContext().getString(R.string.port_knocking_header));
                    listWithPortKnockingHeader.add(portKnockingHeader);
                }
                for (PortKnockingDBModel portKnockingDBModel : portKnockingDBModels) {
                    SnippetListAdapter.ListEntry snippet = new SnippetListAdapter.ListEntry(
                            new PortKnockingItem(portKnockingDBModel));
                    listWithPortKnockingHeader.add(snippet);
                }
            }
            return listWithPortKnockingHeader;
        }

        protected List<SnippetListAdapter.ListEntry> loadSnippetItems() {
            List<SnippetListAdapter.ListEntry> listWithShellHeader = new ArrayList<>();
            List<SnippetItem> snippetItems = App.getInstance().getSnippetDBAdapter().getAllSnippetItems();

            if (!snippetItems.isEmpty()) {
                if (shouldAddHeader()) {
                    SnippetListAdapter.ListEntry shellHeader = new SnippetListAdapter.ListEntry(
                            getContext().getString(R.string.shell_header));
                    listWithShellHeader.add(shellHeader);
                }

                // ByName uses the name comparator; every other sort type falls back to the date
                // comparator.
                if (getSortType().equals(SortType.ByName)) {
                    Collections.sort(snippetItems, nameComparator);
                } else {
                    Collections.sort(snippetItems, defaultComparator);
                }
                for (SnippetItem snippetItem : snippetItems) {
                    SnippetListAdapter.ListEntry snippet = new SnippetListAdapter.ListEntry(snippetItem);
                    listWithShellHeader.add(snippet);
                }
            }
            return listWithShellHeader;
        }

        @Override
        public void deliverResult(List<SnippetListAdapter.ListEntry> data) {
            if (isReset()) {
                return;
            }
            // The delivered list is kept so onStartLoading can hand it out again without reloading.
            items = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Stops any load and drops the cache, so the next start queries again.
         */
        @Override
        protected void onReset() {
            onStopLoading();
            if (items != null) {
                items = null;
            }
        }

        /**
         * Hands out the cached result at once, so the list shows before any new load completes.
         */
        @Override
        protected void onStartLoading() {
            List<SnippetListAdapter.ListEntry> localItems = items;
            if (localItems != null) {
                deliverResult(localItems);
            }
            // forceLoad runs when the content changed or when nothing is cached yet.
            if (takeContentChanged() || items == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // cancelLoad cancels the pending background task; a cancelled task's result is not
            // delivered through deliverResult.
            cancelLoad();
        }

        /**
         * Runs on a worker thread. Port knocking entries are added before snippets, so that
         * section comes first in the full list.
         */
        @Override
        public List<SnippetListAdapter.ListEntry> loadInBackground() {
            List<SnippetListAdapter.ListEntry> result = new ArrayList<>();

            result.addAll(loadPortKnockingItems());
            result.addAll(loadSnippetItems());
            return result;
        }
    }
}

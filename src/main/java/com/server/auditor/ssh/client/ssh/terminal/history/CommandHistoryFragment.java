/*
 * Shows the active terminal session's command history as a list in a side panel and lets the user
 * save chosen entries as snippets. The current history strings sit in `commands`, which the inner
 * CommandsProvider exposes to the CommandsLoader built in onCreateLoader. Load results pass
 * through showCommands into the adapter, the empty-state hint and the options menu. A
 * SessionSwitchedEvent swaps in the new connection's history and forces a reload. Selection runs
 * inside an action mode: startSelection opens it, the ActionMode callbacks toggle inSelectionMode
 * and post ActionModeEvent, and the save action posts each selected item as a snippet.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetCreatedEvent;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.PanelListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.ItemClickListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.ItemLongClickListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SessionSwitchedEvent;
import com.server.auditor.ssh.client.ui.SearchHintController;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.sorting.SortingHelper;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CommandHistoryFragment extends Fragment
        implements ActionMode.Callback, SidePanel, LoaderManager.LoaderCallbacks<List<SnippetItem>> {

    /**
     * Created in setupRecyclerView during onCreateView; onCreateOptionsMenu, onActionItemClicked
     * and getHistoryCount use it without a null check, so they depend on the view having been
     * created.
     */
    CommandHistoryAdapter adapter;
    boolean selectionRequested;
    /**
     * Set only by startSelection; onPanelHidden finishes it when it is non-null.
     */
    ActionMode actionMode;
    /**
     * True from onCreateActionMode until onDestroyActionMode; startSelection checks it so a second
     * action mode is not started on top of the first.
     */
    boolean inSelectionMode = false;
    PanelListener listener;
    /**
     * History of the current connection, replaced by setCommands or onSessionSwitched and read at
     * load time through CommandsProvider.
     */
    private List<String> commands;
    /**
     * Stays true until the first onLoadFinished, so the empty hint is not shown before any load
     * has completed.
     */
    private boolean firstLoad = true;
    private SortingHelper sortHelper;
    private SearchHintController emptyViewHelper = new SearchHintController();

    /**
     * When true, onResume skips loading and onPanelShown performs the load instead, clearing the
     * flag first.
     */
    private boolean reloadRequested = false;

    public boolean isReloadRequested() {
        return reloadRequested;
    }

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.history_commands_list_layout, container, false);
        ViewGroup emptyViewContainer = (ViewGroup) fragmentView.findViewById(R.id.empty_view_container);
        // The hint is inflated only when a layout id is given and the layout has the container;
        // otherwise emptyViewHelper stays unbound.
        if (getEmptyLayoutId() != 0 && emptyViewContainer != null) {
            View hintView = inflater.inflate(getEmptyLayoutId(), emptyViewContainer);
            emptyViewHelper.bindHintView(hintView);
            emptyViewHelper.setHintResId(R.string.empty_hint_command_history);
            // Starts with false, the same value showCommands passes while no load has finished
            // yet.
            emptyViewHelper.updateSearchState(false, null);
        }
        setupRecyclerView(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Counterpart of onCreateActionMode: drops the selection, redraws every row and posts
        // ActionModeEvent(false).
        inSelectionMode = false;
        adapter.clearSelections();
        adapter.notifyDataSetChanged();
        EventBus.getInstance().post(new ActionModeEvent(false));
    }

    @Override
    public void onLoaderReset(Loader<List<SnippetItem>> loader) {
        // An empty list is shown; since firstLoad is left as is, the empty hint appears only if a
        // load had already finished.
        showCommands(new ArrayList<SnippetItem>());
    }

    @Override
    public void onLoadFinished(Loader<List<SnippetItem>> loader, List<SnippetItem> data) {
        // Cleared before showCommands so that an empty first result already shows the empty hint.
        firstLoad = false;
        showCommands(data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        sortHelper.inflateMenu(menu, inflater);
        inflater.inflate(R.menu.terminal_history_contextual_menu, menu);
        MenuItem createSnippet = menu.findItem(R.id.create_snippet);
        // With no history the create_snippet item is hidden; showCommands invalidates the menu
        // after each load, so this check runs again.
        if (adapter.getItemCount() < 1) {
            createSnippet.setVisible(false);
        }
    }

    private ItemClickListener createTerminalListener() {
        return new ItemClickCallback(this);
    }

    private ItemLongClickListener createSnippetSelectionListener() {
        return new HistoryPanelSelectionCallback(this);
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        inSelectionMode = true;
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.editor_menu, menu);
        EventBus.getInstance().post(new ActionModeEvent(true));
        // Reflection failures only get printed; the action mode still starts, just with its
        // default width.
        try {
            adjustActionViewWidth(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selected = adapter.getSelectedPositions();
        if (item.getItemId() == R.id.save) {
            int size = selected.size();
            if (size > 0) {
                // The message is built from the count before saving, e.g. three selected rows
                // format the plural string with 3.
                String toastMessage = MessageFormat.format(getActivity().getResources().getString(R.string.command_has_been_saved_plurals), size);
                // Each position is widened to long by the loop variable and cast back to int for
                // getItem.
                for (long id : selected) {
                    SnippetItem snippetItem = adapter.getItem((int) id);
                    saveSnippet(snippetItem);
                }
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
            }
            // Finishing also runs when nothing was selected; it triggers onDestroyActionMode,
            // which clears the selection.
            mode.finish();
            return true;
        } else {
            return false;
        }
    }

    protected void showCommands(List<SnippetItem> commands) {
        adapter.setItems(commands);
        adapter.notifyDataSetChanged();
        // The first argument is true only for an empty list after at least one load has finished.
        emptyViewHelper.updateSearchState(commands.isEmpty() && !firstLoad, null);
        // Makes onCreateOptionsMenu run again so create_snippet visibility follows the new item
        // count.
        getActivity().invalidateOptionsMenu();
    }

    private void saveSnippet(SnippetItem snippetItem) {
        // Sends the item's title and script to the snippet API adapter, then posts
        // SnippetCreatedEvent, which the side panel SnippetsFragment handles by reloading its
        // list.
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel(snippetItem.getTitle(), snippetItem.getScript()));
        EventBus.getInstance().post(new SnippetCreatedEvent(snippetItem));
    }

    protected void setupRecyclerView(View rootView) {
        // Both listeners wrap this fragment: a tap goes to ItemClickCallback and a long press to
        // HistoryPanelSelectionCallback.
        adapter = new CommandHistoryAdapter(createTerminalListener(), createSnippetSelectionListener());
        RecyclerView v = rootView.findViewById(R.id.listView);
        v.setAdapter(adapter);
        v.setItemAnimator(new DefaultItemAnimator());
        v.addItemDecoration(new LineDividerDecoration(getActivity()));
        v.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selectionCount = adapter.getSelectedItemCount();
        // The title shows the count only once something is selected, e.g. 2 selected formats the
        // _d string with 2.
        if (selectionCount == 0) {
            mode.setTitle(getString(R.string.history_commands_add_to_snippets));
        } else {
            mode.setTitle(getString(R.string.history_commands_add_to_snippets_d, selectionCount));
        }

        ThemeUtils.tintMenuItems(menu, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create_snippet:
                startSelection();
                break;
            case R.id.sort_type:
                sortHelper.showSortDialog(getActivity());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void onPanelHidden() {
        // Acts only while selecting or when rows are still selected; finishing the action mode
        // also runs onDestroyActionMode.
        if (adapter != null && (inSelectionMode || adapter.getSelectedItemCount() > 0)) {
            selectionRequested = false;
            adapter.clearSelections();
            if (actionMode != null) {
                actionMode.finish();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPanelShown() {
        // Performs the load that onResume skipped while a reload was requested.
        if (isReloadRequested()) {
            setReloadRequested(false);
            initLoader();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The sort choice is kept under the key "history_sort_type"; ReloadCallback receives this
        // fragment.
        sortHelper = new SortingHelper(getActivity(), "history_sort_type", new ReloadCallback(this));
        // Needed for the @Subscribe onSessionSwitched handler; the matching unregister happens in
        // onDestroy.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isReloadRequested()) {
            initLoader();
        }
    }

    private Loader<List<SnippetItem>> initLoader() {
        // Loader id 2: initLoader reuses an existing loader with this id, so refresh and
        // onSessionSwitched call forceLoad to get fresh data.
        return getLoaderManager().initLoader(2, null, this);
    }

    public void setReloadRequested(boolean reloadRequested) {
        this.reloadRequested = reloadRequested;
    }

    @Override
    public Loader<List<SnippetItem>> onCreateLoader(int id, Bundle args) {
        return new CommandsLoader(getActivity(), new CommandsProvider());
    }

    @Subscribe
    public void onSessionSwitched(SessionSwitchedEvent event) {
        ActiveConnection connection = SessionManager.getInstance().getActiveConnection(event.getTabId());
        // No active connection for the tab leaves the current history and list unchanged.
        if (connection != null) {
            commands = connection.getHistoryCommands();
            initLoader().forceLoad();
        }
    }

    public int getEmptyLayoutId() {
        return R.layout.command_history_empty_layout;
    }

    /**
     * Reads the fragment's field at call time, so a replaced `commands` list takes effect on the
     * next load.
     */
    class CommandsProvider {
        List<String> getCommands() {
            return commands;
        }
    }

    /** Reads the session's commands again. */
    public void refresh() {
        initLoader().forceLoad();
    }

    public int getHistoryCount() {
        return adapter.getItemCount();
    }

    protected void startSelection() {
        // Ignored while an action mode is already active.
        if (!inSelectionMode) {
            selectionRequested = true;
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            adapter.enterSelectionMode();
            adapter.notifyDataSetChanged();
        }
    }

    // Stretches the action mode bar to the toolbar's width through its private context view.
    private void adjustActionViewWidth(ActionMode mode) throws Exception {
        // A mode that is not a StandaloneActionMode throws ClassCastException here, which
        // onCreateActionMode catches.
        StandaloneActionMode standaloneActionMode = (StandaloneActionMode) mode;
        Field mContextView = StandaloneActionMode.class.getDeclaredField("mContextView");
        mContextView.setAccessible(true);
        View actionView = (View) mContextView.get(standaloneActionMode);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) actionView.getLayoutParams();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        lp.width = toolbar.getWidth();
        // Pins the stretched bar to the top right of its frame.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        actionView.setLayoutParams(lp);
    }

    /**
     * Static entry for outside callers; returns the same loader id 2 as the fragment's own calls.
     */
    public static Loader<List<SnippetItem>> startHistoryLoader(CommandHistoryFragment historyFragment) {
        return historyFragment.initLoader();
    }
}

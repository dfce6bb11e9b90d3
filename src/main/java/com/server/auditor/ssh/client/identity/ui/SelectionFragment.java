/*
 * onCreateView builds an IdentityAdapter over the list `shown`, and onResume registers a
 * KeysProvider listener and calls reload, which rebuilds the two sections and passes them through
 * the current filter. queryGroupsWithFilter refills `shown` in place, since the adapter keeps that
 * one list. A pull to refresh runs through the static refreshRequest: onSwipeRefresh sets it true,
 * and the observer set in onViewCreated puts it back to false and starts a sync. The floating
 * buttons are hidden while the screen is shown and restored in onDestroyView.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.keymanager.KeysProvider;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.keymanager.share.KeyShareHelper;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ui.SearchHintController;
import com.server.auditor.ssh.client.utils.sync.SyncHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The saved identities and keys in one list under their section headers (a subclass may give
 * its own sections), with a search filter and pull to refresh. A tap on an identity opens it in
 * IdentityEditFragment on the back stack; a tap on a key offers to send it to a host, share or
 * export it. The menu generates a key (SshKeyGenActivity), imports a key file or takes a pasted
 * key; the list follows KeysProvider's changes. Subclasses name the screen, its empty hint and
 * may give an add button.
 */
public abstract class SelectionFragment extends Fragment
        implements ActionMode.Callback, ItemActionListener, ConnectionListener {

    /** An action of the screen (a floating menu button). */
    public interface SnippetCallback {
        /**
         * Run by onActionClick; each menu action is one of these.
         */
        void onAction();
    }

    /** Set to true by a pull to refresh. */
    private static final MutableLiveData<Boolean> refreshRequest = new MutableLiveData<>();

    /**
     * Set in onCreateOptionsMenu, so it is null until the menu is built.
     */
    SearchView searchView;
    boolean isSearchMode;
    SearchHintController emptyStateHelper;
    /** Every row, unfiltered. */
    List<IdentityAdapter.ListEntry> listItems = new ArrayList<>();
    /**
     * Kept so that reload applies the same filter again; empty shows every row.
     */
    String filterText = "";
    protected RecyclerView recyclerView;

    /**
     * The very list the adapter reads; it is only cleared and refilled, never replaced, or the
     * adapter would keep showing the old list.
     */
    private final List<IdentityAdapter.ListEntry> shown = new ArrayList<>();
    /**
     * Rebuilt by reload; the filter always works from these sections.
     */
    private List<SelectionAdapter.Section> sections = new ArrayList<>();
    private IdentityAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One instance, so onPause removes exactly the listener that onResume added.
     */
    private final KeysChangeListener keysChangeListener = new KeysChangeListener(this);

    /**
     * A static way in to the subclass's own create action.
     */
    public static void createIdentity(SelectionFragment fragment) {
        fragment.onCreateItem();
    }

    /**
     * Static and shared, so whichever view is observing the value reacts.
     */
    public static void onSwipeRefresh() {
        refreshRequest.setValue(Boolean.TRUE);
    }

    public static int compareIdentitiesByTitle(Identity one, Identity other) {
        // Compares toString rather than a title field, ignoring case.
        return one.toString().compareToIgnoreCase(other.toString());
    }

    /** Newest first: local ids grow as identities are added. */
    public static int compareIdentitiesByDate(Identity one, Identity other) {
        // The arguments are swapped to sort by descending id, e.g. ids 5 and 9 give compare(9, 5)
        // > 0, so 9 comes first.
        return Long.compare(other.getId(), one.getId());
    }

    public static int compareKeysByTitle(SshKeyItem one, SshKeyItem other) {
        // String.valueOf turns a null label into "null", so a key without a label sorts as that
        // word rather than throwing.
        return String.valueOf(one.getLabel()).compareToIgnoreCase(String.valueOf(other.getLabel()));
    }

    public static int compareKeysByDate(SshKeyItem one, SshKeyItem other) {
        // Descending by item id, as for identities.
        return Long.compare(other.getItemId(), one.getItemId());
    }

    protected abstract void onCreateItem();

    /** The identities to list, or null for the saved ones. */
    protected abstract SelectionAdapter.Section getIdentitiesSection();

    /** The keys to list, or null for the saved ones. */
    protected abstract SelectionAdapter.Section getKeysSection();

    protected abstract int getEmptyHintResId();

    protected void onSearchOpened() {
    }

    protected void onSearchClosed() {
    }

    protected void onDuplicateItem() {
    }

    protected void onEditItem() {
    }

    protected void onDeleteItems() {
    }

    protected void onKeysUpdated() {
        // By default any key change rebuilds the whole list.
        reload();
    }

    protected void showAddButton() {
    }

    protected void hideAddButton() {
    }

    /** The launcher's floating menu has no actions here, so its button is hidden while shown. */
    protected void initViews() {
        // findViewById returns null when the activity has no such menu, and nothing is hidden
        // then.
        FloatingActionMenu menu = getActivity().findViewById(R.id.fab_menu);
        if (menu != null) {
            menu.hideMenuButton(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's options menu, and so search and the key actions, would not
        // be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selection_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets `shown`, which stays empty until reload runs in onResume.
        adapter = new IdentityAdapter(shown, this);
        recyclerView.setAdapter(adapter);
        // Swipes are routed to onRowSwiped through RowSwipeCallback.
        new ItemTouchHelper(new RowSwipeCallback()).attachToRecyclerView(recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshListener.INSTANCE);
        emptyStateHelper = new SearchHintController();
        // The hint id is set before the hint view is bound.
        emptyStateHelper.setHintResId(getEmptyHintResId());
        emptyStateHelper.bindHintView(view.findViewById(R.id.empty_view_container));
        emptyStateHelper.setSearchText(view.findViewById(R.id.search_empty_text));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        showAddButton();
        // LiveData hands its latest value to a new observer, so a true left from an earlier
        // refresh would otherwise start a sync as soon as the view is made again.
        refreshRequest.setValue(Boolean.FALSE);
        refreshRequest.observe(getViewLifecycleOwner(), refresh -> {
            if (Boolean.TRUE.equals(refresh)) {
                // Put back to false first, so the value handed to any later observer does not
                // start the sync again.
                refreshRequest.setValue(Boolean.FALSE);
                SyncHelper.startSync(new SyncCompleteListener(this));
            }
        });
        // Tied to the view's lifecycle, so the observer stops when the view is destroyed.
        TermiusStorage.getInstance().getSyncStateLiveData().observe(getViewLifecycleOwner(), new BooleanObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes are followed only while resumed; those made while paused are picked up by the
        // reload that follows.
        KeysProvider.addListener(keysChangeListener);
        reload();
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, mirroring the add after super.onResume.
        KeysProvider.removeListener(keysChangeListener);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Undoes what the screen did to the activity: hides the add button, drops its click
        // listener so it no longer points into this fragment, and shows the menu button that
        // initViews hid.
        hideAddButton();
        View addButton = getActivity().findViewById(R.id.floating_action_button);
        if (addButton != null) {
            addButton.setOnClickListener(null);
        }
        FloatingActionMenu menu = getActivity().findViewById(R.id.fab_menu);
        if (menu != null) {
            menu.showMenuButton(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.selection_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The search item's action view; its query text drives queryGroupsWithFilter through the
        // listener set below.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new IdentitySearchQueryListener(this));
        searchItem.setOnActionExpandListener(new IdentitySearchMenuListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each key action is wrapped in a SnippetCallback and run through onActionClick with no
        // view.
        if (id == R.id.generate_key) {
            onActionClick(new GenerateKeyAction(this), null);
        } else if (id == R.id.import_key) {
            onActionClick(new ImportKeyAction(this), null);
        } else if (id == R.id.paste_key) {
            onActionClick(new PasteKeyAction(this), null);
        } else {
            // Items not handled here go to the superclass, whose answer is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    void generateKey() {
        startActivity(new Intent(getActivity(), SshKeyGenActivity.class));
    }

    void importKey() {
        KeyInputDialogs.showImport(getActivity());
    }

    void pasteKey() {
        KeyInputDialogs.showPaste(getActivity());
    }

    void onSearchExpanded() {
        hideAddButton();
        onSearchOpened();
    }

    void onSearchCollapsed() {
        // The filter is cleared before the add button comes back, so the full list shows again.
        queryGroupsWithFilter("");
        showAddButton();
        onSearchClosed();
    }

    /** Shows the rows that contain the text; the empty hint or "nothing found" when none do. */
    void queryGroupsWithFilter(String text) {
        // A null text counts as empty and is kept for the next reload.
        filterText = text == null ? "" : text;
        shown.clear();
        // Rows are rebuilt from the sections every time, not narrowed from the rows shown before.
        shown.addAll(SelectionAdapter.rows(sections, filterText));
        adapter.notifyDataSetChanged();
        // The hint gets the filter text as well, so nothing saved can be shown apart from nothing
        // matching.
        emptyStateHelper.updateSearchState(shown.isEmpty(), filterText);
    }

    void onSyncStateChanged(Boolean running) {
        // A null state counts as not running.
        boolean syncing = Boolean.TRUE.equals(running);
        swipeRefreshLayout.setRefreshing(syncing);
        if (!syncing) {
            // A reload once the sync stops lets the synced data appear.
            reload();
        }
    }

    void onSyncFinished() {
        reload();
        swipeRefreshLayout.setRefreshing(false);
    }

    public void onActionClick(SnippetCallback callback, View view) {
        // The view argument is not used; the callback just runs.
        callback.onAction();
    }

    /** Reads the sections again and shows them through the current filter. */
    private void reload() {
        // Before onCreateView there is no adapter and no list to fill, so nothing happens.
        if (adapter == null) {
            return;
        }
        SelectionAdapter.Section identities = getIdentitiesSection();
        SelectionAdapter.Section keys = getKeysSection();
        sections = new ArrayList<>();
        // Identities always come first and keys second; a null section from the subclass means the
        // saved ones are used.
        sections.add(identities != null ? identities : savedIdentities());
        sections.add(keys != null ? keys : savedKeys());
        // All rows with no filter, kept apart from the filtered rows in `shown`.
        listItems = SelectionAdapter.rows(sections, "");
        queryGroupsWithFilter(filterText);
    }

    private SelectionAdapter.Section savedIdentities() {
        List<Identity> identities = new ArrayList<>();
        for (IdentityDBModel model : App.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted()) {
            // Identities that are not visible are left out of the list.
            if (model.isVisible()) {
                identities.add(model.convertToIdentity());
            }
        }
        // Sorted before wrapping, so the rows follow the comparator's order.
        Collections.sort(identities, IdentityTitleComparator.INSTANCE);
        List<IdentityAdapter.ListEntry> entries = new ArrayList<>();
        for (Identity identity : identities) {
            entries.add(new IdentityAdapter.ListEntry(identity));
        }
        return new SelectionAdapter.Section(getString(R.string.identities_header), entries);
    }

    private SelectionAdapter.Section savedKeys() {
        List<SshKeyItem> keys = new ArrayList<>();
        for (SshKeyDBModel key : App.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted()) {
            keys.add(new SshKeyItem(key));
        }
        Collections.sort(keys, SshKeyTitleComparator.INSTANCE);
        List<IdentityAdapter.ListEntry> entries = new ArrayList<>();
        for (SshKeyItem key : keys) {
            entries.add(new IdentityAdapter.ListEntry(key));
        }
        return new SelectionAdapter.Section(getString(R.string.keys_header), entries);
    }

    /** A swipe on an identity or key row asks to delete it. */
    private final class RowSwipeCallback extends ItemTouchHelper.SimpleCallback {
        RowSwipeCallback() {
            // No drag directions, and both left and right swipes are allowed.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public int getSwipeDirs(RecyclerView recycler, RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Header rows and positions outside `shown`, such as the -1 of a row no longer in the
            // adapter, get 0 and cannot be swiped.
            return position >= 0 && position < shown.size() && shown.get(position).header == null
                    ? super.getSwipeDirs(recycler, holder) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recycler, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Rows cannot be dragged to a new order.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            onRowSwiped(holder.getAdapterPosition());
        }
    }

    /**
     * An identity goes to the drawer's identity actions (which ask first); a key is asked for
     * here and removed through its API adapter. Either way the row comes back until the list
     * reloads.
     */
    void onRowSwiped(int position) {
        // The entry is read first; notifyItemChanged then redraws the swiped row in place, and the
        // row leaves only when a confirmed delete leads to a reload.
        IdentityAdapter.ListEntry entry = shown.get(position);
        adapter.notifyItemChanged(position);
        // This branch needs the screen to be hosted in SshNavigationDrawerActivity, since the
        // activity is cast to it.
        if (entry.identity != null) {
            ((SshNavigationDrawerActivity) getActivity()).getIdentityActions().deleteIdentity(entry.identity.getId());
        } else if (entry.key != null) {
            // The key's record is looked up now, before the dialog, and the confirm action uses
            // that record.
            SshKeyDBModel key = App.getInstance().getSshKeyDBAdapter().getItemByLocalId(entry.key.getItemId());
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.delete_key_prompt, entry.key.getLabel()))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Deleted, synced, then announced, so that listeners such as
                        // keysChangeListener reload the list without the key.
                        App.getInstance().getSshKeyApiAdapter().deleteItem(key);
                        App.getInstance().getSyncServiceHelper().startFullSync();
                        KeysProvider.notifyKeysChanged();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /** A tap on an identity opens it in the editor; a tap on a key offers its actions. */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        // A header row has neither an identity nor a key, so a tap on it does nothing.
        Identity identity = shown.get(position).identity;
        if (identity != null) {
            IdentityEditFragment editor = new IdentityEditFragment();
            editor.setIdentityData(identity.getId(), identity);
            // Replaces the list in content_frame; going back pops to this screen.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, editor).addToBackStack(null).commit();
        } else if (shown.get(position).key != null) {
            showKeyActions(App.getInstance().getSshKeyDBAdapter().getItemByLocalId(shown.get(position).key.getItemId()));
        }
    }

    /** A key's actions (KeyShareHelper): send its public key to a host, share its files, export them. */
    private void showKeyActions(SshKeyDBModel key) {
        // The order of this array fixes the indexes tested below (0 send, 1 share, anything else
        // export), so a new entry means changing both.
        String[] actions = {getString(R.string.export_key_to_host), getString(R.string.share_key),
                getString(R.string.dialog_title_export_key)};
        new AlertDialog.Builder(getActivity()).setTitle(key.getLabel()).setItems(actions, (dialog, which) -> {
            if (which == 0) {
                KeyShareHelper.openKeyExport(getActivity(), key, key.getIdInDatabase());
            } else if (which == 1) {
                KeyShareHelper.shareKeyFiles(getActivity(), key);
            } else {
                // Any index other than 0 or 1 exports the key.
                KeyShareHelper.exportKey(getActivity(), key);
            }
        }).show();
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        // Returning false for check and long click gives this screen no selection mode.
        return false;
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the adapter's selections when an action mode ends.
        adapter.clearSelections();
    }
}

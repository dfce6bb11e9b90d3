/*
 * Lists the known hosts read from the database in a RecyclerView, reloading them on every resume
 * and on a pull to refresh, and narrows them with a case-insensitive substring filter from the
 * search view. The full list knownHosts is the source; applyFilter rebuilds the shown list the
 * adapter holds, so any change to either goes through it. onSwipeRefresh posts true into a static
 * LiveData flag that the fragment observes while its view exists; onStatusChanged reloads on true
 * and writes false back. A tap hands the host at its shown position to the drawer activity.
 */
package com.server.auditor.ssh.client.knownhosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The known hosts section: the hosts whose keys the SSH sessions recorded, with a search filter
 * and pull to refresh. A tap opens the known host's details on the back stack.
 */
public class KnownHostsListFragment extends Fragment implements ItemActionListener {

    /** Set to true by a pull to refresh. */
    private static final MutableLiveData<Boolean> refreshState = new MutableLiveData<>();

    /**
     * Set when the options menu is built; null before that.
     */
    SearchView searchView;
    /**
     * Cleared by onSearchCollapsed.
     */
    boolean isSearchMode;

    private final List<KnownHost> knownHosts = new ArrayList<>();
    /**
     * The same list object the adapter was built on, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<KnownHostsAdapter.KnownHostEntry> shown = new ArrayList<>();
    /**
     * Kept trimmed so a reload reapplies the current search; empty shows every host.
     */
    private String filter = "";
    private KnownHostsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static void onSwipeRefresh() {
        // postValue lets the call come from any thread; the value reaches observers later on the
        // main thread.
        refreshState.postValue(Boolean.TRUE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which sets up the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.known_hosts_list_fragment, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(RefreshListener.instance);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets shown itself, so notifyDataSetChanged after a refill is enough.
        adapter = new KnownHostsAdapter(shown, this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static flag outlives any view; resetting it to false before observing keeps a
        // leftover true from reloading the new view at once.
        refreshState.setValue(Boolean.FALSE);
        refreshState.observe(getViewLifecycleOwner(), new BooleanObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made while the fragment was paused.
        loadKnownHosts();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.known_hosts_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new KnownHostsSearchListener(this));
        searchItem.setOnActionExpandListener(new KnownHostsSearchExpandListener(this));
    }

    /** The search closed: every known host is shown again. */
    void onSearchCollapsed() {
        isSearchMode = false;
        applyFilter("");
        EventBus.getInstance().post(new FlagHolder(true));
    }

    /** Shows the known hosts whose host contains the text, ignoring case. */
    void applyFilter(String text) {
        // Null becomes empty, and trimming makes " web " match like "web".
        filter = text == null ? "" : text.trim();
        adapter.setFilter(filter);
        // Locale.ROOT keeps matching independent of the device language.
        String needle = filter.toLowerCase(Locale.ROOT);
        shown.clear();
        for (KnownHost knownHost : knownHosts) {
            // An empty needle is contained in every string, so an empty filter keeps all hosts;
            // "WEB" matches a host "web01".
            if (knownHost.getHost().toLowerCase(Locale.ROOT).contains(needle)) {
                String key = knownHost.getKey();
                // The entry carries the key text before its first space, e.g. "a" from "a b c"; a
                // null key gives null.
                shown.add(new KnownHostsAdapter.KnownHostEntry(knownHost,
                        key == null ? null : key.split(" ")[0]));
            }
        }
        adapter.notifyDataSetChanged();
    }

    void onStatusChanged(Boolean refresh) {
        // Only true acts; the false written back below also reaches the observer and is ignored
        // here.
        if (Boolean.TRUE.equals(refresh)) {
            loadKnownHosts();
            // The reload above is synchronous, so the spinner can stop right after it.
            swipeRefreshLayout.setRefreshing(false);
            refreshState.setValue(Boolean.FALSE);
        }
    }

    private void loadKnownHosts() {
        knownHosts.clear();
        // The old list is cleared first so entries are not duplicated.
        knownHosts.addAll(App.getInstance().getKnownHostsDBAdapter().getItemList());
        applyFilter(filter);
    }

    /**
     * position indexes the filtered list, so shown is read, not knownHosts.
     */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        // The drawer's KnownHostListener shows the known host's screen.
        ((SshNavigationDrawerActivity) getActivity()).getKnownHostsActions().onKnownHostSelected(shown.get(position).host);
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        // No multi-select here: checking and long press are declined by returning false.
        return false;
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        return false;
    }
}

package com.server.auditor.ssh.client.suggestions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.discovery.NsdServiceDiscovery;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.adapter.SuggestionAdapter;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The list under the quick connect field: command hints, saved hosts and history entries
 * (SuggestionsLoader), the frequent, recent or last hosts and the local terminal, and the hosts a
 * DNS-SD search of the local network finds (on start and on pull to refresh). Typed text filters
 * it (CommandHintSuggester). A tap chooses a row (a connection opens, a hint fills the field); a
 * long press puts the row's text in the field.
 */
public class SuggestionsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<SuggestionsLoader.SuggestionsResult> {

    public interface SuggestionListener {
        void onSuggestionChosen(SuggestionItem item);

        void onSuggestionTyped(SuggestionItem item);
    }

    /** What the rows do once SuggestionClickHandler lets them through. */
    interface ItemListener {
        void onItemAction(SuggestionItem item);

        void onItemChosen(SuggestionItem item);
    }

    final CommandHintSuggester commandHintSuggester = new CommandHintSuggester();
    /** A local terminal row chosen while no local terminal can start. */
    final AtomicReference<SuggestionItem> pendingLocalTerminal = new AtomicReference<>();
    SuggestionAdapter suggestionAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView suggestionsView;
    String currentQuery = "";
    ItemListener itemListener;

    private SuggestionListener listener;
    private boolean customSuggestions;
    private boolean visible = true;
    private NsdServiceDiscovery discovery;
    private boolean discovering;

    /** With custom suggestions no local network search runs. */
    public void setCustomSuggestions(boolean customSuggestions) {
        this.customSuggestions = customSuggestions;
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
        itemListener = listener == null ? null : new ItemListener() {
            @Override
            public void onItemAction(SuggestionItem item) {
                listener.onSuggestionTyped(item);
            }

            @Override
            public void onItemChosen(SuggestionItem item) {
                listener.onSuggestionChosen(item);
            }
        };
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setQuery(String query) {
        currentQuery = query == null ? "" : query.trim();
        // Empty text shows the sections (frequent, recent, utilities); typed text searches the
        // hosts, history and hints.
        commandHintSuggester.setFiltering(!currentQuery.isEmpty());
        commandHintSuggester.setQuery(currentQuery);
        if (suggestionAdapter != null) {
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    /** Headers are never chosen; other rows open their connection or fill the field. */
    boolean canOpenSuggestion(SuggestionItem item) {
        return item != null && !item.isHeader() && (item.getConnection() != null || item.getQuery() != null);
    }

    void onLocalTerminalUnavailable() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.local_terminal_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /** The side panel shows the screen: read the hosts and history again and search the network. */
    public void onPanelStart() {
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
            startDiscovery();
        }
    }

    public void onPanelStop() {
        stopDiscovery();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        suggestionsView = new RecyclerView(requireContext());
        suggestionsView.setId(R.id.recycler_view);
        suggestionsView.setLayoutManager(new LinearLayoutManager(requireContext()));
        suggestionAdapter = new SuggestionAdapter(commandHintSuggester.getDisplayedItems(),
                new SuggestionClickHandler(this));
        suggestionsView.setAdapter(suggestionAdapter);
        swipeRefreshLayout = new SwipeRefreshLayout(requireContext());
        swipeRefreshLayout.addView(suggestionsView);
        swipeRefreshLayout.setOnRefreshListener(this::startDiscovery);
        setVisible(visible);
        return swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        startDiscovery();
    }

    @Override
    public void onStop() {
        stopDiscovery();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        swipeRefreshLayout = null;
        suggestionsView = null;
        suggestionAdapter = null;
    }

    private void startDiscovery() {
        if (customSuggestions || discovering || getContext() == null) {
            if (swipeRefreshLayout != null && !discovering) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        if (discovery == null) {
            discovery = new NsdServiceDiscovery(requireContext().getApplicationContext());
        }
        discovering = true;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        discovery.discoverServices(new HostDiscoveryListener(this) {
            @Override
            public void onDiscoveryFinished() {
                discovering = false;
                if (swipeRefreshLayout != null) {
                    super.onDiscoveryFinished();
                }
            }

            @Override
            public void addLocalHost(android.net.nsd.NsdServiceInfo serviceInfo) {
                if (suggestionAdapter != null) {
                    super.addLocalHost(serviceInfo);
                }
            }
        });
    }

    private void stopDiscovery() {
        if (discovery != null && discovering) {
            discovery.stopDiscovery();
        }
        discovering = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @NonNull
    @Override
    public Loader<SuggestionsLoader.SuggestionsResult> onCreateLoader(int id, Bundle args) {
        return new SuggestionsLoader(requireContext());
    }

    /** Hosts and history are what typed text searches; the sections show while it is empty. */
    @Override
    public void onLoadFinished(@NonNull Loader<SuggestionsLoader.SuggestionsResult> loader,
                               SuggestionsLoader.SuggestionsResult data) {
        commandHintSuggester.setSource(data.getSuggestions(), data.getHistory());
        setQuery(currentQuery);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SuggestionsLoader.SuggestionsResult> loader) {
    }
}

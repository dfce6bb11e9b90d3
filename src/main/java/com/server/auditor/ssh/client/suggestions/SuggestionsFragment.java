package com.server.auditor.ssh.client.suggestions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.quickconnect.suggestions.model.SuggestionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows under the quick connect field: saved hosts (a tap opens the host) and history entries
 * (a tap fills the field) that contain the typed text. A long tap puts a row's text in the field.
 */
public class SuggestionsFragment extends Fragment {

    public interface SuggestionListener {
        void onSuggestionChosen(SuggestionItem item);

        void onSuggestionTyped(SuggestionItem item);
    }

    private final List<SuggestionItem> allItems = new ArrayList<>();
    private ArrayAdapter<SuggestionItem> adapter;
    private ListView suggestionsView;
    private SuggestionListener listener;
    private boolean customSuggestions;
    private boolean visible;
    private String currentQuery = "";

    public void setCustomSuggestions(boolean customSuggestions) {
        this.customSuggestions = customSuggestions;
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (suggestionsView != null) {
            suggestionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setQuery(String query) {
        currentQuery = query == null ? "" : query.trim();
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (SuggestionItem item : allItems) {
            if (item.getQuery().toString().contains(currentQuery)) {
                adapter.add(item);
            }
        }
    }

    /** Reads the saved hosts and the history again. */
    public void onPanelStart() {
        loadSuggestions();
    }

    /** Nothing is loaded in the background, so there is nothing to stop. */
    public void onPanelStop() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        suggestionsView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        suggestionsView.setAdapter(adapter);
        suggestionsView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onSuggestionChosen(adapter.getItem(position));
            }
        });
        suggestionsView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onSuggestionTyped(adapter.getItem(position));
            }
            return listener != null;
        });
        setVisible(visible);
        loadSuggestions();
        return suggestionsView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        suggestionsView = null;
        adapter = null;
    }

    private void loadSuggestions() {
        allItems.clear();
        for (Host host : App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter()) {
            String title = TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias();
            allItems.add(new SuggestionItem(title, host));
        }
        for (LastConnectionDbModel row : App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted()) {
            if ("local".equals(row.getType())) {
                continue;
            }
            String scheme = TextUtils.isEmpty(row.getType()) ? "ssh" : row.getType();
            String user = TextUtils.isEmpty(row.getUserName()) ? "" : row.getUserName() + "@";
            String port = row.getPort() == null ? "" : ":" + row.getPort();
            allItems.add(new SuggestionItem(scheme + "://" + user + row.getHost() + port, null));
        }
        setQuery(currentQuery);
    }
}

package com.server.auditor.ssh.client.suggestions;

import android.content.Context;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.history.HistoryHelper;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads suggestions and history into one result and keeps the latest one in currentResult.
 */
class SuggestionsLoader extends a.k.b.a_2<SuggestionsLoader.SuggestionsResult> {

    private SuggestionsResult currentResult;
    private final List<SuggestionItem> suggestionItems = new ArrayList<>();
    private final List<SuggestionItem> historyItems = new ArrayList<>();

    SuggestionsLoader(Context context) {
        super(context);
    }

    @Override
    public void b(SuggestionsResult data) {
        // When i() is true the result is dropped without being cached.
        if (i()) {
            return;
        }
        currentResult = data;
        // Otherwise it is cached and is forwarded to super.b only when j() is true.
        if (j()) {
            super.b(data);
        }
    }

    @Override
    protected void o() {
        q();
        if (currentResult != null) {
            currentResult = null;
        }
    }

    @Override
    protected void p() {
        // A cached result is delivered again at once. f() runs when v() is true or nothing is
        // cached.
        if (currentResult != null) {
            b(currentResult);
        }

        if (v() || currentResult == null) {
            f();

        }
    }

    @Override
    protected void q() {
        c();
    }

    class SuggestionsResult {
        private final List<SuggestionItem> suggestions;
        private final List<SuggestionItem> history;

        public SuggestionsResult(@NonNull List<SuggestionItem> suggestions,
                                @NonNull List<SuggestionItem> history) {
            this.suggestions = suggestions;
            this.history = history;
        }

        public List<SuggestionItem> getHistory() {
            return history;
        }

        public List<SuggestionItem> getSuggestions() {
            return suggestions;
        }
    }

    @Override
    public SuggestionsResult y() {
        List<Host> hosts = App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter();
        List<UsedHost> usedHosts = HistoryHelper.toUsedHosts(App.getInstance().getLastConnectionDbAdapter()
                .getItemListWhichNotDeleted());

        HostSuggestions hostSuggestions = new HostSuggestions(hosts, usedHosts);

        // Each run clears and refills these same list instances, which earlier results also hold.
        suggestionItems.clear();
        suggestionItems.addAll(hostSuggestions.getSuggestionItems());

        List<Host> topHosts = hostSuggestions.getTopHosts();

        // Uses the same hosts and history as the suggestions, together with the top hosts
        // HostSuggestions picked.
        RecentHostsBuilder recentHostsBuilder = new RecentHostsBuilder(hosts, usedHosts, topHosts);
        historyItems.clear();
        historyItems.addAll(recentHostsBuilder.getItems());

        currentResult = new SuggestionsResult(suggestionItems, historyItems);
        return currentResult;
    }
}

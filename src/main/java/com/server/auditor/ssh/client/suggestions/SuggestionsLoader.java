/*
 * Loads suggestion data on a worker thread and caches it across starts. loadInBackground reads
 * saved hosts and non-deleted connection history, and uses HostSuggestions for the full list and
 * the top hosts. It passes those top hosts to RecentHostsBuilder so they head the history rows
 * instead of repeating among recent ones, and both lists go out in one SuggestionsResult. The
 * result stays cached in currentResult until onReset.
 */
package com.server.auditor.ssh.client.suggestions;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.history.HistoryHelper;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

class SuggestionsLoader extends AsyncTaskLoader<SuggestionsLoader.SuggestionsResult> {

    private SuggestionsResult currentResult;

    SuggestionsLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(SuggestionsResult data) {
        // When isReset() is true the result is dropped without being cached.
        if (isReset()) {
            return;
        }
        currentResult = data;
        // Otherwise it is cached and is forwarded to super.deliverResult only when isStarted() is true.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        // Cancels any running load first, then drops the cache so the next start loads fresh data.
        onStopLoading();
        if (currentResult != null) {
            currentResult = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered again at once. forceLoad() runs when takeContentChanged() is
        // true or nothing is cached.
        if (currentResult != null) {
            deliverResult(currentResult);
        }

        if (takeContentChanged() || currentResult == null) {
            forceLoad();

        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels the load; the cached result stays for the next start.
        cancelLoad();
    }

    /**
     * Inner class holding the two lists: suggestions for the searchable list, history for the
     * frequent, recent and utilities rows.
     */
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
    public SuggestionsResult loadInBackground() {
        List<Host> hosts = App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter();
        List<UsedHost> usedHosts = HistoryHelper.toUsedHosts(App.getInstance().getLastConnectionDbAdapter()
                .getItemListWhichNotDeleted());

        HostSuggestions hostSuggestions = new HostSuggestions(hosts, usedHosts);

        // Each run builds new lists, so a result already delivered is never changed.
        List<SuggestionItem> suggestionItems = new ArrayList<>(hostSuggestions.getSuggestionItems());

        List<Host> topHosts = hostSuggestions.getTopHosts();

        // topHosts is passed as the builder's suggestions parameter, which is used only when
        // history is non-empty.
        RecentHostsBuilder recentHostsBuilder = new RecentHostsBuilder(hosts, usedHosts, topHosts);
        List<SuggestionItem> historyItems = new ArrayList<>(recentHostsBuilder.getItems());

        return new SuggestionsResult(suggestionItems, historyItems);
    }
}

/*
 * Feeds network service discovery results into the suggestions fragment, reaching directly into
 * its suggester, adapter, refresh layout and current query. A found service is posted as a
 * ServiceFoundTask, which adds it as a candidate under the local hosts header and re-runs the
 * current query. A stop is posted as a DiscoveryFinishedTask, which ends the refresh indicator and
 * updates the discovery row's subtitle. The other callbacks only log.
 */
package com.server.auditor.ssh.client.suggestions;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.discovery.BaseDiscoveryListener;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItemFactory;

import timber.log.Timber;

class HostDiscoveryListener extends BaseDiscoveryListener {

    final SuggestionsFragment fragment;

    HostDiscoveryListener(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    public void onDiscoveryFinished() {
        fragment.swipeRefreshLayout.setRefreshing(false);

        // The refresh indicator is turned off first, even when fragment.getActivity() is null.
        if (fragment.getActivity() != null) {
            for (int i = 0; i < fragment.commandHintSuggester.getDisplayedItems().size(); i++) {
                SuggestionItem item = fragment.commandHintSuggester.getDisplayedItems().get(i);

                // Only the first non-header row whose subtitle is exactly this literal is changed;
                // the loop stops there.
                if (!item.isHeader() && "Start Bonjour (DNS-SD) search".equals(item.getSubtitle())) {
                    item.setSubtitle(fragment.getString(R.string.discover_local_hosts));
                    break;
                }
            }
            fragment.suggestionAdapter.notifyDataSetChanged();
        }
    }


    private void insertLocalHost(NsdServiceInfo serviceInfo) {
        fragment.commandHintSuggester.addCandidate(SuggestionItemFactory.create(serviceInfo, R.string.local_hosts));
        // Re-running the current query places the new host through the same filtering and section
        // headers as typed input; addCandidate alone would not update the display.
        fragment.commandHintSuggester.setQuery(fragment.currentQuery);
        fragment.suggestionAdapter.notifyDataSetChanged();
    }

    public void addLocalHost(NsdServiceInfo serviceInfo) {
        insertLocalHost(serviceInfo);
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        Timber.d("onDiscoveryStarted() called with: serviceType = [%s]", serviceType);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        Timber.d("onDiscoveryStopped() called with: serviceType = [%s]", serviceType);
        // Posted rather than called directly so the finishing work runs through the view's message
        // queue.
        fragment.swipeRefreshLayout.post(new DiscoveryFinishedTask(this));
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Timber.d("onStartDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Timber.d("onStopDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        Timber.d("onServiceFound %s", serviceInfo.toString());
        // Each found service is posted as its own task carrying that NsdServiceInfo.
        fragment.suggestionsView.post(new ServiceFoundTask(this, serviceInfo));
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        Timber.d("onServiceLost() called with: serviceInfo = [%s]", serviceInfo);
    }
}

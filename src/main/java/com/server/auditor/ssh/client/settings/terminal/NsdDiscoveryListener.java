/*
 * Receives network service discovery events for BonjourFragment and turns them into spinner and
 * host list updates. Start, stop and found events are posted to the fragment's refresh layout as
 * small tasks, so that work runs on the UI thread, and each event is dropped while that layout is
 * null. Start and stop failures do nothing, and a lost service is only logged.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.server.auditor.ssh.client.ui.suggestions.bonjour.items.BonjourHostItem;
import com.server.auditor.ssh.client.ui.suggestions.bonjour.items.HostItem;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

class NsdDiscoveryListener implements NsdManager.DiscoveryListener {

    final BonjourFragment fragment;

    NsdDiscoveryListener(BonjourFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Acts only when the spinner is not already running; disabling the layout keeps the user from
     * pulling for another refresh during the run.
     */
    public void showRefreshing() {
        if (fragment.swipeRefreshLayout != null) {
            if (!fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setEnabled(false);
                fragment.swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * isAdded skips the update if the fragment was detached between the post and the run. The
     * method builds a copy of the list with the new host appended, so two listed hosts plus one
     * found give three entries; duplicates are not filtered.
     */
    public void addService(NsdServiceInfo serviceInfo) {
        if (fragment.isAdded()) {
            final BonjourHostItem hostItem = new BonjourHostItem(serviceInfo, 0);
            List<HostItem> hosts = new ArrayList<HostItem>(fragment.items);
            hosts.add(hostItem);
            fragment.adapter2.setItems(hosts);
            fragment.setItems(hosts);
        }
    }

    /**
     * A null or empty message stops the spinner and re-enables pull to refresh, while a non-empty
     * one leaves both as they are.
     */
    public void stopRefreshing(String error_msg) {
        if (fragment.swipeRefreshLayout != null) {
            if (TextUtils.isEmpty(error_msg)) {
                fragment.swipeRefreshLayout.setRefreshing(false);
                fragment.swipeRefreshLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {

    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {

    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.post(new DiscoveryStartedTask(this));
        }
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.post(new DiscoveryStoppedTask(this, serviceType));
        }
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        // Logging happens directly on the callback's thread, and only the list update is deferred
        // to the UI thread.
        Timber.d("onServiceFound %s", serviceInfo.toString());
        if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.post(new ServiceFoundTask(this, serviceInfo));
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        Timber.d("onServiceLost %s", serviceInfo.toString());
    }
}

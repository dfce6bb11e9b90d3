/*
 * Lists hosts found by network service discovery and lets the user pick one, reusing the generic
 * picker's list, selection callback and back-stack handling. Discovery runs from onResume to
 * onPause, and each run gets a fresh NsdDiscoveryListener that posts found services back onto the
 * list through swipeRefreshLayout. A pull to refresh stops the current run, empties the list and
 * starts a new run.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.annotation.TargetApi;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.spinner.HostSpinnerAdapter;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.discovery.NsdServiceDiscovery;
import com.server.auditor.ssh.client.ui.suggestions.bonjour.items.HostItem;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BonjourFragment extends ItemPickerFragment<HostItem> {

    private NsdServiceDiscovery discoveryManager;
    private NsdManager.DiscoveryListener discoveryListener;
    /**
     * Package-visible so NsdDiscoveryListener can drive the spinner and post its tasks; it stays
     * null until onCreateView finds the view, and the listener skips all UI work while it is null.
     */
    MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in createAdapter; NsdDiscoveryListener feeds it each grown host list directly as
     * well as through setItems.
     */
    HostSpinnerAdapter adapter2;

    /**
     * Clears discoveryListener after asking the discovery helper to stop, so the next start builds
     * a new listener.
     */
    private void stopDiscovery() {
        discoveryManager.stopDiscovery();
        discoveryListener = null;
    }

    private NsdManager.DiscoveryListener createDiscoveryListener() {
        return new NsdDiscoveryListener(this);
    }

    private void startDiscovery() {
        discoveryListener = createDiscoveryListener();
        discoveryManager.discoverServices(discoveryListener);
    }

    /**
     * Stopping first keeps the old run from adding hosts to the freshly emptied list.
     */
    public void refreshDevices() {
        stopDiscovery();
        setItems(new ArrayList<HostItem>());
        startDiscovery();
    }

    @Override
    public int getTitleResId() {
        return R.string.select_bonjour;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setSwipeableChildren(R.id.listViewWithItems);
            swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                    R.color.refresh_progress_3);
            swipeRefreshLayout.setSwipeableChildren(R.id.listViewWithItems);
            swipeRefreshLayout.setOnRefreshListener(new BonjourRefreshListener(this));
            // Pull to refresh starts disabled; NsdDiscoveryListener enables it only once a run
            // reports it has stopped without a message.
            swipeRefreshLayout.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // discoveryManager must exist before onResume calls startDiscovery, and onCreate runs
        // before onResume in the fragment lifecycle.
        discoveryManager = new NsdServiceDiscovery(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDiscovery();
    }

    @Override
    public void onResume() {
        super.onResume();
        startDiscovery();
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter2 = new HostSpinnerAdapter(getContext());
        adapter2.setItems(items);
        return adapter2;
    }
}

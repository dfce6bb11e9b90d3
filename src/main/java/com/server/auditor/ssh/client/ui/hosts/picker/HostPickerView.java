/*
 * Builds the picker row and, on each tap, launches a new HostPickerFragment set up from the view's
 * current state. existingHosts, viewMode and the listener are read at tap time and handed to the
 * fragment as ids, the remote-only mode and the pick callback. selectedHost may be set before or
 * after attachTo, since attachTo and setSelectedHost both refresh the row. showSelectedHost does
 * nothing while no row exists.
 */
package com.server.auditor.ssh.client.ui.hosts.picker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.ui.groups.picker.HostPickerOptions;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * A "pick a host" row: tapped, it opens the saved hosts in the container (on the back stack) and
 * reports the one picked. Hosts set as existing are not offered; for port knocking only remote
 * hosts are. A host set as selected is named in the row.
 */
public class HostPickerView {

    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final HostPickerContract.HostPickedListener listener;
    private List<Host> existingHosts = new ArrayList<>();
    /**
     * Hosts mode keeps the fragment's remote-only flag off, so only a PortKnocking mode passed to
     * the constructor limits the list to remote hosts.
     */
    private BaseListFragment.ViewMode viewMode = BaseListFragment.ViewMode.Hosts;
    private Host selectedHost;
    private TextView row;

    public HostPickerView(Activity activity, FragmentManager fragmentManager, int containerId,
                          HostPickerContract.HostPickedListener listener) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;
    }

    public HostPickerView(Activity activity, FragmentManager fragmentManager, int containerId,
                          BaseListFragment.ViewMode viewMode, HostPickerContract.HostPickedListener listener) {
        this(activity, fragmentManager, containerId, listener);
        this.viewMode = viewMode;
    }

    public void attachTo(ViewGroup root) {
        View view = LayoutInflater.from(activity).inflate(R.layout.host_picker_view, root, false);
        view.setOnClickListener(v -> openHostList());
        root.addView(view);
        // The layout's root view must be a TextView for this cast to succeed.
        row = (TextView) view;
        showSelectedHost();
    }

    public void setOptions(HostPickerOptions options) {
        // The options' list itself is stored, not a copy, so hosts added to it later are excluded
        // on the next tap.
        setExistingHosts(options.getExcludedHosts());
    }

    /** The row names the host (null: the row asks for one again). */
    public void setSelectedHost(Host host) {
        selectedHost = host;
        showSelectedHost();
    }

    private void showSelectedHost() {
        if (row != null) {
            if (selectedHost != null) {
                row.setText(selectedHost.getHeaderText());
            } else {
                row.setText(R.string.chaining_add_host);
            }
        }
    }

    public void setExistingHosts(List<Host> existingHosts) {
        this.existingHosts = existingHosts;
    }

    private void openHostList() {
        // Ids keep the list's order. An empty list gives an empty array, and then nothing is
        // excluded by id.
        long[] excludedIds = new long[existingHosts.size()];
        for (int i = 0; i < excludedIds.length; i++) {
            excludedIds[i] = existingHosts.get(i).getId();
        }
        HostPickerFragment fragment = HostPickerFragment.newInstance(excludedIds, viewMode);
        fragment.setListener(listener);
        // Adding to the back stack lets the fragment's popBackStack after a pick bring back what
        // the container held before.
        fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }
}

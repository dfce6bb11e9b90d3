package com.server.auditor.ssh.client.ui.hosts.picker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * A "pick a host" row: tapped, it opens the saved hosts in the container (on the back stack) and
 * reports the one picked. Hosts set as existing are not offered.
 */
public class HostPickerView {

    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final HostPickerContract.HostPickedListener listener;
    private List<Host> existingHosts = new ArrayList<>();

    public HostPickerView(Activity activity, FragmentManager fragmentManager, int containerId,
                          HostPickerContract.HostPickedListener listener) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;
    }

    public void attachTo(ViewGroup root) {
        View view = LayoutInflater.from(activity).inflate(R.layout.host_picker_view, root, false);
        view.setOnClickListener(v -> openHostList());
        root.addView(view);
    }

    public void setExistingHosts(List<Host> existingHosts) {
        this.existingHosts = existingHosts;
    }

    private void openHostList() {
        long[] excludedIds = new long[existingHosts.size()];
        for (int i = 0; i < excludedIds.length; i++) {
            excludedIds[i] = existingHosts.get(i).getId();
        }
        HostPickerFragment fragment = HostPickerFragment.newInstance(excludedIds);
        fragment.setListener(listener);
        fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }
}

/*
 * Filters the host list from the base class by the two argument keys, and turns a tap into either
 * group navigation or a pick. newInstance stores the excluded ids and the remote-only flag in the
 * arguments, and filterHosts reads them back on each run. onItemClick tells the listener set by
 * the caller about a host before popping the back stack.
 */
package com.server.auditor.ssh.client.ui.hosts.picker;

import android.os.Bundle;

import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.groups.HostsAdapter;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;

import java.util.ArrayList;
import java.util.List;

/**
 * The host list of the picker: groups open, a tapped host is reported and the list closes. Hosts
 * whose ids came in the arguments are left out, and local ones too when it picks a port knocking
 * target; nothing is selected or deleted here.
 */
public class HostPickerFragment extends BaseListFragment {

    private static final String EXCLUDED_IDS_KEY = "excluded_host_ids";
    private static final String REMOTE_ONLY_KEY = "remote_hosts_only";
    private HostPickerContract.HostPickedListener listener;

    /**
     * The excluded ids may be empty. This factory never writes the remote-only flag, and
     * Bundle.getBoolean then reads false, so every host type is offered.
     */
    public static HostPickerFragment newInstance(long[] excludedIds) {
        Bundle args = new Bundle();
        args.putLongArray(EXCLUDED_IDS_KEY, excludedIds);
        HostPickerFragment fragment = new HostPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static HostPickerFragment newInstance(long[] excludedIds, ViewMode viewMode) {
        HostPickerFragment fragment = newInstance(excludedIds);
        // getArguments() is not null here because the first factory has just set it. Only
        // PortKnocking turns remote-only on.
        fragment.getArguments().putBoolean(REMOTE_ONLY_KEY, viewMode == ViewMode.PortKnocking);
        return fragment;
    }

    public void setListener(HostPickerContract.HostPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Host> filterHosts() {
        long[] excludedIds = getArguments().getLongArray(EXCLUDED_IDS_KEY);
        List<Host> result = new ArrayList<>();
        for (Host host : super.filterHosts()) {
            // A host starts out excluded when remote-only is on and the host is not remote, and
            // any matching id then excludes it as well; with ids {3, 7}, host 7 is dropped even if
            // it is remote.
            boolean excluded = getArguments().getBoolean(REMOTE_ONLY_KEY)
                    && host.getHostType() != ConnectionType2.remote;
            for (long id : excludedIds) {
                excluded |= host.getId() == id;
            }
            if (!excluded) {
                result.add(host);
            }
        }
        return result;
    }

    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        HostsAdapter.HostsListItem item = listItems.get(position);
        // Items that are neither group headers nor host headers are ignored.
        if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_GROUP) {
            navigateToGroup(item.group.getIdInDatabase());
        } else if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST) {
            if (listener != null) {
                listener.onHostPicked(item.host);
            }
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        return false;
    }
}

/*
 * Shows details for one known host passed in its arguments: the host string without brackets, its
 * key, and a list of saved hosts whose address matches it. It must be created through newInstance,
 * since onCreateView reads the host back from the arguments bundle. Matching hosts go into
 * matchingHosts and the list adapter is built from them in the same order, so a clicked position
 * maps straight back to the host to open.
 */
package com.server.auditor.ssh.client.knownhosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.groups.HostsAdapter;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ui.AdaptiveGridController;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.ui.layout.ScrollFragmentWithBg;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocalHostsFragment extends ScrollFragmentWithBg implements ConnectionListener, ItemActionListener {
    /**
     * Attached to the host list in onCreateView and detached in onDestroyView.
     */
    protected AdaptiveGridController recyclerHelper = new AdaptiveGridController();

    public static LocalHostsFragment newInstance(KnownHost knownHost) {
        Bundle arguments = new Bundle();
        // This key must match the one read back in onCreateView.
        arguments.putParcelable("known_host_key", knownHost);
        LocalHostsFragment fragment = new LocalHostsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Refilled in onCreateView; its indexes line up with the adapter's rows, which onItemClick
     * relies on.
     */
    private List<Host> matchingHosts = new ArrayList<>();

    @Override public int getTitleResId() {
        return R.string.known_hosts_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.known_host_info_fragment, container, false);

        // Depends on the arguments set by newInstance; a missing host fails at once with
        // IllegalArgumentException.
        KnownHost knownHost = getArguments().getParcelable("known_host_key");
        if (knownHost == null) {
            throw new IllegalArgumentException("KnownHost may not be null");
        }

        TextView titleOfKnownHost = (TextView) view.findViewById(R.id.editForTitleOfKnownHost);
        TextView knownHostKey = (TextView) view.findViewById(R.id.editForKnownHostKey);

        // Brackets are dropped for display while any port suffix is kept.
        titleOfKnownHost.setText(knownHost.getHost().replace("[", "").replace("]", ""));
        knownHostKey.setText(knownHost.getKey());

        // Takes the part before the first colon, then strips brackets, e.g. "[example.com]:2222"
        // becomes "[example.com]" and then "example.com"; a plain "example.com" stays as it is.
        String exactHost = knownHost.getHost().split(":")[0]
                .replace("[", "").replace("]", "");
        List<Host> hosts = App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter();
        // Cleared first because onCreateView can run again for the same fragment instance, which
        // would otherwise duplicate rows.
        matchingHosts.clear();
        for (Host host : hosts) {
            // Exact, case-sensitive comparison against each saved host's address.
            if (exactHost.equals(host.getHost())) {
                this.matchingHosts.add(host);
                // The hosts section is shown only when a match exists; with no matches it keeps
                // the visibility the layout declares.
                view.findViewById(R.id.hostsLayout).setVisibility(View.VISIBLE);
            }
        }

        List<HostsAdapter.HostsListItem> hostsListItems = new ArrayList<>();
        for (Host host : matchingHosts) {
            hostsListItems.add(new HostsAdapter.HostsListItem(host));
        }

        RecyclerView hostsRecyclerView = view.findViewById(R.id.known_hosts_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        hostsRecyclerView.setLayoutManager(linearLayoutManager);
        // This fragment acts as the item listener, so row clicks arrive in onItemClick.
        HostsAdapter hostsAdapter = new HostsAdapter(hostsListItems, this);
        hostsRecyclerView.setAdapter(hostsAdapter);
        recyclerHelper.attach(getActivity(), hostsRecyclerView);

        // FlagHolder(false) here pairs with the FlagHolder(true) sent in onDestroyView.
        EventBus.getInstance().post(new FlagHolder(false));
        return wrapInScrollWithBackground(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached after the superclass teardown, before FlagHolder(true) is posted.
        recyclerHelper.detach();
        EventBus.getInstance().post(new FlagHolder(true));
    }

    /**
     * The position indexes matchingHosts directly, and the activity is cast to
     * SshNavigationDrawerActivity, so the fragment must be hosted by that activity.
     */
    @Override
    public void onItemClick(int position, SelectionCallback helper) {
        ((SshNavigationDrawerActivity) getActivity()).openHost(matchingHosts.get(position));
    }


    /**
     * Long press and check both return false and do nothing for these rows.
     */
    @Override
    public boolean onItemLongClick(int position, SelectionCallback helper) {
        return false;
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback helper) {
        return false;
    }
}

/*
 * Edits the ordered list of hosts that a connection to one final hostname passes through. onCreate
 * reads the hostname, the existing chain and the edited host from the arguments and copies the
 * chain's hosts into hostList, which feeds the adapter. A host picked in the embedded picker is
 * held as pendingHost and put at the front of hostList the next time setupViews runs.
 * updateHostPicker keeps the picker's existing hosts and the connection-to text in step with
 * hostList, and saveEditor writes hostList into the ChainingHost, hands it to the listener if one
 * is set, and pops the back stack.
 */
package com.server.auditor.ssh.client.ui.chaining;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.hosts.HostsAdapter;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.editor.SaveEditorFragment;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerView;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import java.util.ArrayList;
import java.util.List;

public class ChainingHostsFragment extends SaveEditorFragment implements ConnectionListener {

    public interface ChainingHostListener {
        void onChainingHostChanged(ChainingHost chainingHost);
    }

    private String hostname;
    private ChainingHost chainingHosts;
    /**
     * Ordered chain being edited; index 0 is the host named in the connection-to text.
     */
    private List<Host> hostList = new ArrayList<>();
	private Host editedHost;
	/**
	 * Host picked by the picker but not yet added; setupViews consumes it once.
	 */
	private Host pendingHost;
    private HostsAdapter hostsAdapter;
    private TextView connectionToTextView;
	private Button clearAllButton;
    private ChainingHostListener listener;

    /**
     * The bundle keys here must match the ones read back in onCreate(); a renamed key would silently
     * leave the field null.
     */
    public static ChainingHostsFragment newInstance(String hostname, ChainingHost cHost,
                                                    Host editedHost) {
        ChainingHostsFragment fragment = new ChainingHostsFragment();
        Bundle args = new Bundle();
        args.putString("bundle_host_key", hostname);
        args.putParcelable("bundle_chaining_hosts_key", cHost);
        args.putParcelable("bundle_edited_host", editedHost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.edit_chain;
    }

	/**
	 * Empties the chain and brings the adapter, picker, layout and button in line with it; the
	 * stored ChainingHost changes only when saveEditor runs.
	 */
	public void onClearAllClicked(HostPickerView hostPickerView, ExpandableLinearLayout expandableLayout, View _v) {
		hostList.clear();
		hostsAdapter.notifyDataSetChanged();
		updateHostPicker(hostPickerView);
		expandableLayout.collapse();
		clearAllButton.setVisibility(View.INVISIBLE);
	}

	private void updateHostPicker(HostPickerView hostPickerView) {
		List<Host> existingHosts = new ArrayList<>();

		// The edited host goes into the existing set even when it is not in the chain; the
		// contains check keeps it from being listed twice.
		if (editedHost != null && !hostList.contains(editedHost)) {
			existingHosts.add(editedHost);
		}

		existingHosts.addAll(hostList);
		hostPickerView.setExistingHosts(existingHosts);

		if (connectionToTextView != null) {
			// With an empty chain the text names the final hostname, otherwise the first chain
			// host; for hosts [a, b] it names a's readable hostname.
			String finalHost = (hostList.isEmpty() ? hostname : hostList.get(0).getReadableHostname());
			connectionToTextView.setText(String.format(this.getString(R.string.chaining_connection_to), finalHost));
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.chaining_hosts_edit_fragment, container, false);
        setupViews(view);
        return wrapInScroll(view);
    }

    public void setListener(ChainingHostListener listener) {
        this.listener = listener;
    }

    @Override
    protected void saveEditor() {
        if (listener != null) {
            if (chainingHosts != null) {
                chainingHosts.setHostList(hostList);
            } else {
                chainingHosts = new ChainingHost(null, hostList);
            }

            listener.onChainingHostChanged(chainingHosts);
        }
        if (chainingHosts != null) chainingHosts.setHostList(hostList);
        // Leaves the editor in every case, whether or not anything was stored.
        getFragmentManager().popBackStack();
    }

	@Override
    public boolean isInputEmpty() {
        // Always reports non-empty input, even for an empty chain.
        return false;
    }

    /**
     * Only stores the host; insertion happens in setupViews, so a host set while the view is live
     * does not appear until the view is rebuilt.
     */
    public void setPendingHost(Host host) {
        pendingHost = host;
    }

	private void setupViews(View view) {
		HostPickerView hostPickerView = new HostPickerView(getActivity(), getFragmentManager(), R.id.content_frame,
				new ChainingHostPickListener(this));
		View root = view.findViewById(R.id.host_picker_root);
		hostPickerView.attachTo((ViewGroup) root);
		ExpandableLinearLayout expandableLayout = view.findViewById(R.id.expandable_layout);
		expandableLayout.setDuration(500);
		expandableLayout.initLayout();
		expandableLayout.setClosePosition(expandableLayout.getCurrentPosition());
		// Front insertion makes a newly picked host the first hop and the one named in the
		// connection-to text; clearing the field stops it from being added again on the next view
		// creation.
		if (pendingHost != null) {
			hostList.add(0, pendingHost);
			hostsAdapter.onHostAdded(pendingHost);
			pendingHost = null;
		}
		connectionToTextView = view.findViewById(R.id.connectionToTextView);
		// Provisional text; updateHostPicker just below replaces it based on hostList.
		connectionToTextView.setText(String.format(
				this.getString(R.string.chaining_connection_to), hostname));
		updateHostPicker(hostPickerView);
		RecyclerView recyclerView = view.findViewById(R.id.hostsRecyclerView);
		recyclerView.setItemAnimator(new FadeInAnimator());
		// All four item animations share one 500 ms duration, matching the expandable layout's
		// duration.
		int animationDuration = 500;
		recyclerView.getItemAnimator().setAddDuration(animationDuration);
		recyclerView.getItemAnimator().setRemoveDuration(animationDuration);
		recyclerView.getItemAnimator().setMoveDuration(animationDuration);
		recyclerView.getItemAnimator().setChangeDuration(animationDuration);
		// This layout manager refuses vertical scrolling, so the list never scrolls by itself.
		recyclerView.setLayoutManager(new ChainingHostsLayoutManager(this, getContext()));
		recyclerView.setAdapter(hostsAdapter);
		TextView finalHostTextView = view.findViewById(R.id.finalHostTextView);
		finalHostTextView.setText(hostname);
		clearAllButton = view.findViewById(R.id.clearAllButton);
		// Clear all is shown only when the chain has hosts; INVISIBLE keeps its space in the
		// layout.
		if (hostList.size() > 0) {
			clearAllButton.setVisibility(View.VISIBLE);
		} else {
			clearAllButton.setVisibility(View.INVISIBLE);
		}

		clearAllButton.setOnClickListener(new ClearAllClickListener(this, hostPickerView, expandableLayout));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so absent keys leave their fields null.
        if (getArguments() != null) {
            if (getArguments().containsKey("bundle_host_key")) {
                hostname = getArguments().getString("bundle_host_key");
            }
            if (getArguments().containsKey("bundle_chaining_hosts_key")) {
                chainingHosts = getArguments().getParcelable("bundle_chaining_hosts_key");
            }
			if (getArguments().containsKey("bundle_edited_host")) {
                editedHost = getArguments().getParcelable("bundle_edited_host");
            }
        }
        // The chain's hosts are copied into a separate list, so edits here leave the argument's
        // list alone until saveEditor writes hostList back.
        if (chainingHosts != null) {
            hostList.addAll(chainingHosts.getHostList());
        }

		// The adapter is built here, before any view, because setupViews may call onHostAdded on
		// it for a pending host.
		hostsAdapter = new HostsAdapter(getContext());
		hostsAdapter.setHosts(hostList);
    }

    @Override
    public void setupListeners() {}
}

/*
 * Stores a host chosen in the host picker as the chaining fragment's pending host, which
 * setupViews adds to the front of the chain the next time it runs.
 */
package com.server.auditor.ssh.client.ui.chaining;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;

public final class ChainingHostPickListener implements HostPickerContract.HostPickedListener {
	private final ChainingHostsFragment fragment;

	public ChainingHostPickListener(ChainingHostsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onHostPicked(Host host) {
		fragment.setPendingHost(host);
	}
}

/*
 * Routes known-host picker events to the navigation drawer activity held by the holder.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ui.hosts.HostsCallback;
import com.server.auditor.ssh.client.knownhosts.LocalHostsFragment;

class KnownHostListener implements HostsCallback.Listener {
	final SshNavigationDrawerActivity.ListenerHolder listener;

	KnownHostListener(final SshNavigationDrawerActivity.ListenerHolder listener) {
		this.listener = listener;
	}

	@Override
	public void onDismissed() {
		// Dismissing the picker only rebuilds the quick-connect suggestions and opens nothing.
		listener.drawer.quickConnectFragment.initSuggestions();
	}

	@Override
	public void onKnownHostSelected(KnownHost knownHost) {
		// Assigned before refresh() runs, so the refresh already finds the new fragment in
		// hostFragment.
		listener.drawer.hostFragment = LocalHostsFragment.newInstance(knownHost);
		listener.drawer.presenter.refresh();
	}

	@Override
	public void onConnectionSelected(Connection connection) {
		// Suggestions are rebuilt first, then the connection is opened with the flag set to true.
		listener.drawer.quickConnectFragment.initSuggestions();

		listener.drawer.presenter.open(connection, true);
	}
}

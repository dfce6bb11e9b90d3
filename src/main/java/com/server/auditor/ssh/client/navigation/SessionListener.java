/*
 * Session event handler for the drawer activity. It disconnects all remote sessions on request and
 * starts a profile and bulk sync when allowed.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Lifecycle;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.callbacks.SessionEventListener;

class SessionListener implements SessionEventListener {
	final SshNavigationDrawerActivity.ListenerHolder listener;

	SessionListener(
			SshNavigationDrawerActivity.ListenerHolder listener) {
		this.listener = listener;
	}

	@Override
	public void disconnectSessions() {
		SessionManager.getInstance().disconnectAllRemoteSessions();
	}

	@Override
	public void onSyncRequested() {
		App app;
		// Sync runs only if it is already enabled and the drawer is at least in the resumed state.
		if (TermiusStorage.getInstance().isSyncEnabled()
				&& listener.drawer.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
			app = App.getInstance();
			app.getSyncServiceHelper().startProfileAndBulkSync();
		}

		// Enabled after the check, so a first request with sync off only turns it on, and a later
		// request made while resumed does the sync.
		TermiusStorage.getInstance().setSyncEnabled(true);
	}
}

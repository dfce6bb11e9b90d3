/*
 * Quick-connect listener that ignores connection actions and finishes the drawer activity once a
 * session starts.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;

class FinishOnConnectionListener implements QuickConnectFragment.QuickConnectListener {

	final SshNavigationDrawerActivity.ActivityHolder listener;

	FinishOnConnectionListener(
			final SshNavigationDrawerActivity.ActivityHolder listener) {
		this.listener = listener;
	}

	@Override
	public void onConnectionAction(int action, Connection connection) {
	}

	@Override
	public void onSessionStarted(Connection connection) {
		// The drawer is read from the holder at call time, so it must be set before any session
		// starts.
		listener.drawer.finish();
	}
}

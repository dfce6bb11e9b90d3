/*
 * Quick-connect listener that pops the quick-connect screen off the drawer activity's back stack
 * once a session starts. It ignores connection actions.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;

class PopFragmentListener implements QuickConnectFragment.QuickConnectListener {
	final SshNavigationDrawerActivity.ActivityHolder activity;

	PopFragmentListener(
			SshNavigationDrawerActivity.ActivityHolder activity) {
		this.activity = activity;
	}

	@Override
	public void onConnectionAction(int action, Connection connection) {

	}

	/**
	 * popBackStack() is called only when a QuickConnectFragment is in the content frame. If it throws
	 * IllegalStateException, popPending is set instead.
	 */
	@Override
	public void onSessionStarted(Connection connection) {
		// Only the fragment currently in the content frame is checked, so a session started while
		// another screen is shown pops nothing.
		Fragment fragment = activity.drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment instanceof QuickConnectFragment) {
			try {
				activity.drawer.getSupportFragmentManager().popBackStack();
			} catch (IllegalStateException e) {
				// The flag is only set here; acting on it and clearing it are left to the drawer.
				activity.drawer.popPending = true;
			}
		}
	}
}

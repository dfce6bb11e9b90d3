/*
 * Callback that refreshes the drawer and the premium state on success, and shows a short toast
 * with the message on error.
 */
package com.server.auditor.ssh.client.navigation;

import android.widget.Toast;

import com.server.auditor.ssh.client.ui.portforward.PortForwardDialog;

class SubscriptionActionListener implements PortForwardDialog.Callback {
	final SshNavigationDrawerActivity.ListenerHolder listener;

	SubscriptionActionListener(
			SshNavigationDrawerActivity.ListenerHolder listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess() {
		// The drawer is refreshed before the premium fragment updates its state.
		listener.drawer.refreshDrawer();
		listener.drawer.premiumFragment.updatePremiumState();
	}

	@Override
	public void onError(String message) {
		Toast.makeText(listener.drawer, message, Toast.LENGTH_SHORT).show();
	}
}

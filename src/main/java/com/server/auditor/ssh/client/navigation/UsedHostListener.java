/*
 * Routes recently used host events to the drawer's presenter: showing details, connecting again,
 * or reopening a connection.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.server.auditor.ssh.client.callbacks.UsedHostCallback;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

class UsedHostListener implements UsedHostCallback {
	final SshNavigationDrawerActivity.ListenerHolder listener;

	UsedHostListener(SshNavigationDrawerActivity.ListenerHolder listener) {
		this.listener = listener;
	}

	@Override
	public void onUsedHostSelected(final UsedHost host) {
		// new Handler() binds to the calling thread's looper, so the result is delivered on that
		// thread.
		ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Any result code opens the host with the flag false, while the reopen path passes
				// true.
				listener.drawer.presenter.open(host, false);
			}
		};

		listener.drawer.presenter.showDetails(host, resultReceiver);
	}

	@Override
	public void onConnectionSelected(Connection connection) {
		// A selected connection is connected again rather than opened.
		listener.drawer.presenter.connectAgain(connection);
	}

	@Override
	public void onConnectionReopened(Connection connection) {
		listener.drawer.presenter.open(connection, true);
	}
}

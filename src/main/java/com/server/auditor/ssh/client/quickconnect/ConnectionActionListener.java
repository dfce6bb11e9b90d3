/*
 * Forwards a session option the user picks for one connection to the fragment's listener.
 */
package com.server.auditor.ssh.client.quickconnect;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.TerminalSessionCallback;

class ConnectionActionListener implements TerminalSessionCallback {

    final QuickConnectFragment mFragment;
    final Connection mConnection;

    ConnectionActionListener(QuickConnectFragment fragment, Connection connection) {
        mFragment = fragment;
        mConnection = connection;
    }

    @Override
    public void onSessionSelected(int optionId) {
        // The listener is read when the option is picked; with none set, the choice is dropped.
        if (mFragment.listener != null) {
            mFragment.listener.onConnectionAction(optionId, mConnection);
        }
    }
}

/*
 * Starts a session from the fragment's pending URI when the connect button is clicked.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {

    final QuickConnectFragment mFragment;

    ConnectClickListener(QuickConnectFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing while the current text has no parsed URI.
        if (mFragment.pendingUri != null) {
            mFragment.startSession(mFragment.buildConnection(mFragment.pendingUri));
        }
    }
}

package com.server.auditor.ssh.client.quickconnect;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final QuickConnectFragment mFragment;

    EditorActionListener(QuickConnectFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A session starts only for these key or action codes while a parsed URI is pending.
        // Returns true once a session was started, false when nothing was.
        if (((event != null && event.getKeyCode() ==  66) || actionId == 6)
                && mFragment.pendingUri != null) {
            mFragment.startSession(mFragment.buildConnection(mFragment.pendingUri));
            return true;
        } else {
            return false;
        }
    }
}

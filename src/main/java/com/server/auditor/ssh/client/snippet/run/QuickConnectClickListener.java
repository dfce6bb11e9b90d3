/*
 * Forwards a click to the active connections screen's quick-connect handling, passing both the
 * clicked view and the root view captured at construction.
 */
package com.server.auditor.ssh.client.snippet.run;

import android.view.View;

final class QuickConnectClickListener implements View.OnClickListener {
    private final ActiveConnectionsFragment fragment;
    private final View rootView;

    QuickConnectClickListener(ActiveConnectionsFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View view) {
        fragment.handleQuickConnect(rootView, view);
    }
}

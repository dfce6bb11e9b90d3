/*
 * Forwards the SyncHelper finish notification to onSyncFinished on the fragment this listener was
 * built with, and keeps a reference to that fragment.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.utils.sync.SyncHelper;

public final class SyncCompleteListener implements SyncHelper.Listener {

    private final SelectionFragment fragment;

    public SyncCompleteListener(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFinished() {
        fragment.onSyncFinished();
    }
}

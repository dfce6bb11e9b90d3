package com.server.auditor.ssh.client.keymanager;

import android.view.View;

/** The key type row: opens the type popup. */
final class KeyTypeClickListener implements View.OnClickListener {

    private final SshKeyGenActivity activity;

    KeyTypeClickListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onKeyTypeClick(view);
    }
}

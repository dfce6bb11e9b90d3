package com.server.auditor.ssh.client.keymanager;

import android.view.View;

/** The RSA size row: opens the size popup. */
final class KeySizeClickListener implements View.OnClickListener {

    private final SshKeyGenActivity activity;

    KeySizeClickListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onRsaKeySizeClick(view);
    }
}

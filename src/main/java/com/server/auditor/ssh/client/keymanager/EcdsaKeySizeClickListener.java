package com.server.auditor.ssh.client.keymanager;

import android.view.View;

/** The ECDSA size row: opens the curve size popup. */
final class EcdsaKeySizeClickListener implements View.OnClickListener {

    private final SshKeyGenActivity activity;

    EcdsaKeySizeClickListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setBackgroundWhite(view);
    }
}

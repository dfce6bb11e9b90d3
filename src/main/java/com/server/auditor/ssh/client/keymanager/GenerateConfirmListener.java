package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;

/** Yes on "a key with this title exists": generate anyway. */
final class GenerateConfirmListener implements DialogInterface.OnClickListener {

    private final SshKeyGenActivity activity;

    GenerateConfirmListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onConfirmGenerate(dialog, which);
    }
}

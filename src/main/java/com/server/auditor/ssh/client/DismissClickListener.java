package com.server.auditor.ssh.client;

import android.content.DialogInterface;

/**
 * Stateless, so one shared instance serves every dialog. The private constructor keeps it the only
 * one.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener instance = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

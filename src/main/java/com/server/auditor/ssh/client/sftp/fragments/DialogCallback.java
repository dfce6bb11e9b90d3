/*
 * Forwards every button press, with its which value, to the StorageClassCallback and leaves
 * telling the buttons apart to onDialogClick.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.DialogInterface;

/** The storage-class dialog's buttons. */
final class DialogCallback implements DialogInterface.OnClickListener {
    private final StorageClassCallback callback;

    DialogCallback(StorageClassCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onDialogClick(dialog, which);
    }
}

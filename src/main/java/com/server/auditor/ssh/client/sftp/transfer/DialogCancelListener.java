/*
 * Passes a dialog's cancel event to its TransferStarter, which dismisses that dialog.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;

public final     class    DialogCancelListener  implements DialogInterface.OnCancelListener {
    private final TransferStarter starter;

    public        DialogCancelListener(TransferStarter starter) {
        this.starter = starter;
    }

    @Override
    public final     void onCancel(DialogInterface dialog) {
        this.starter.dismissDialog(dialog);
    }
}

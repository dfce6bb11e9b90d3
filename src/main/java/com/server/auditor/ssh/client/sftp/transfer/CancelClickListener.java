/*
 * Clears the owner's temp directory, then dismisses the dialog given at construction; the order
 * means the directory is cleared even though the dialog closes.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final Dialog dialog;
    final SftpTransferHelper owner;

    CancelClickListener(SftpTransferHelper owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.clearTempDirectory();
        dialog.dismiss();
    }


}

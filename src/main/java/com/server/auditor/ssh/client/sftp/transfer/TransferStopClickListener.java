/*
 * Handles the stop button by stopping the current progress monitor if there is one, clearing
 * isMovePending and cancelling the dialog.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;

class TransferStopClickListener implements DialogInterface.OnClickListener {
    final SftpTransferHelper owner;

    TransferStopClickListener(SftpTransferHelper owner) {
        this.owner = owner;
    }


    public void onClick(DialogInterface dialog, int id) {
        // abort by User
        if (owner.mTransferProgress != null)
            owner.mTransferProgress.stop();
        owner.isMovePending = false;
        // Unlike dismiss, cancel also fires the dialog's cancel listener, if one is set.
        dialog.cancel();
    }


}

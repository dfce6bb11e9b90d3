package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;

class TransferStopClickListener implements DialogInterface.OnClickListener {
    final SftpTransferHelper owner;

    TransferStopClickListener(SftpTransferHelper owner) {
        this.owner = owner;
    }


    public void onClick(DialogInterface dialog, int id) {
        // abort by User
        if (owner.transferProgress != null)
            owner.transferProgress.stop();
        // The pending-upload flag is cleared even when no progress monitor exists.
        owner.uploadPending = false;
        dialog.cancel();
    }


}

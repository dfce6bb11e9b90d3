/*
 * Answers the dialog that chooses how files move between two remote hosts, acting on state held by
 * its TransferStarter.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final TransferStarter owner;

    ConfirmDialogListener(TransferStarter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Positive closes the open dialogs and builds an scp command from the chosen files,
            // target path and selection. That command is then offered for editing.
            case DialogInterface.BUTTON_POSITIVE:
                owner.owner.mDialog.dismiss();
                owner.owner.dismissProgressDialog();
                dialog.cancel();
                String mCopyCommand = owner.owner
                        .buildScpCommand(owner.fragment, owner.files, owner.remotePath,
                                owner.owner.mDialogs.getSelection());

                owner.showEditDialog(mCopyCommand);
                break;
            // Negative transfers the files directly between the hosts instead.
            case DialogInterface.BUTTON_NEGATIVE:
                owner.owner.transferBetweenRemoteHosts(owner.fragment,
                        owner.files, owner.remotePath, owner.callback);
                break;

        }
    }
}

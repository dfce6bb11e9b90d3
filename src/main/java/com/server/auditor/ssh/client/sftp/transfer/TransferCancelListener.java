/*
 * When the transfer dialog is cancelled, closes the helper's dialogs and tells the SFTP session of
 * each pane in mFragments to stop transferring.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;

import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import java.util.List;

class TransferCancelListener implements DialogInterface.OnCancelListener {
    final SftpTransferHelper owner;

    TransferCancelListener(SftpTransferHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner.mDialog != null)
            owner.mDialog.dismiss();
        owner.dismissProgressDialog();
        SftpManager sftpSession;
        // The raw-list cast relies on every element of mFragments being an SftpFileSystemFragment;
        // any other element throws ClassCastException here.
        for (SftpFileSystemFragment panel : (List<SftpFileSystemFragment>) (List) owner.mFragments) {
            sftpSession = ((SftpManager) panel.getSftpSession());
            sftpSession.cancelTransferring();
        }
    }


}

/*
 * Forwards a click on a transfer dialog to TransferStarter.proceedTransfer. Along with the click
 * it passes the fragment, items, target path and listener captured when the dialog was built. The
 * starter then decides what the pressed button means.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final TransferStarter starter;
    private final SftpFileSystemFragment fragment;
    private final List items;
    private final String remotePath;
    private final TransferListener listener;

    public DialogClickListener(TransferStarter starter, SftpFileSystemFragment fragment, List items, String remotePath, TransferListener listener) {
        this.starter = starter;
        this.fragment = fragment;
        this.items = items;
        this.remotePath = remotePath;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The dialog and the button id are passed on exactly as received.
        this.starter.proceedTransfer(this.fragment, this.items, this.remotePath, this.listener, dialog, id);
    }
}

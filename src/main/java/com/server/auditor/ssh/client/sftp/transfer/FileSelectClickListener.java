package com.server.auditor.ssh.client.sftp.transfer;

import android.app.Dialog;
import android.view.View;

import java.io.File;

import lib.terminal.core.files.browser.model.RemoteFile;

class FileSelectClickListener implements View.OnClickListener {
    final File file;
    final Dialog dialog;
    final SftpTransferHelper owner;

    FileSelectClickListener(SftpTransferHelper owner, File file, Dialog dialog) {
        this.owner = owner;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Set before the transfer starts.
        owner.isMovePending = true;
        // The local file is wrapped as a RemoteFile so transferSingleFile can send it to
        // owner.mSftpSystemPane, which TempFolderClickListener sets.
        RemoteFile item = new RemoteFile(file.getName(), file.getAbsolutePath(), file.length(), file.isDirectory(), 0);
        owner.transferSingleFile(owner.mSftpSystemPane, item);
        dialog.dismiss();
    }


}

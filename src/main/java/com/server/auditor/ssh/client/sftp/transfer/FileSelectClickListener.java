package com.server.auditor.ssh.client.sftp.transfer;

import android.app.Dialog;
import android.view.View;

import java.io.File;

import core.common.app.sftp.files.model.RemoteFile;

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
        owner.uploadPending = true;
        // The local file is wrapped as a RemoteFile so transferSingleFile can send it to
        // owner.sftpPane, which TempFolderClickListener sets.
        RemoteFile item = new RemoteFile(file.getName(), file.getAbsolutePath(), file.length(), file.isDirectory(), 0);
        owner.transferSingleFile(owner.sftpPane, item);
        dialog.dismiss();
    }


}

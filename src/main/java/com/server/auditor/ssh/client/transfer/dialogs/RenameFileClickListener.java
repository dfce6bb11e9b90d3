/*
 * Applies a rename chosen in a dialog. It builds the old and new paths in the fragment's current
 * directory, sets the file mode chosen on the owner on the old path, and then renames the file
 * over the SFTP session.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.io.File;

class RenameFileClickListener implements DialogInterface.OnClickListener {

    final ActionDialogs owner;
    final SftpFileSystemFragment sftpFragment;
    final RemoteFile fileItem;
    final EditText nameField;

    RenameFileClickListener(final ActionDialogs owner,
                            final SftpFileSystemFragment sftpFragment,
                            final RemoteFile fileItem,
                            final EditText nameField) {
        this.owner = owner;
        this.sftpFragment = sftpFragment;
        this.fileItem = fileItem;
        this.nameField = nameField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int fileMode = owner.getFileMode();

        // Each path is the current directory, the platform separator and a name; for example,
        // /home/u with a.txt gives /home/u/a.txt, and typing b.txt gives /home/u/b.txt.
        String oldPath = sftpFragment.getCurrentPath() + File.separator + fileItem.getFileName();
        String newPath = sftpFragment.getCurrentPath() + File.separator + nameField.getText().toString();

        // changeMode addresses the file by oldPath, so it is issued before the rename.
        sftpFragment.getSftpSession().changeMode(oldPath, fileMode);
        sftpFragment.getSftpSession().rename(oldPath, newPath);
    }

}

/*
 * Bridges a rename dialog's buttons to SftpTransferHelper by holding the objects the rename needs
 * until the user answers.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

/**
 * OK renames: renameFile gets the dialog plus the input, values, fragment and path captured here;
 * Cancel only closes the dialog.
 */
class RenameClickListener implements DialogInterface.OnClickListener {
    final EditText input;
    final SftpFileSystemFragment fragment;
    final String[] values;
    final String path;
    final SftpTransferHelper owner;

    RenameClickListener(SftpTransferHelper owner, EditText input, String[] values, SftpFileSystemFragment fragment, String path) {
        this.owner = owner;
        this.input = input;
        this.values = values;
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The neutral and negative buttons both take this branch, so only the positive button can
        // reach renameFile.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            return;
        }
        // This listener does not dismiss the dialog on this path; it passes the dialog to
        // renameFile instead.
        owner.renameFile(dialog, input, values, fragment, path);
    }


}

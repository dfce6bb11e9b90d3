/*
 * Acts on the button chosen in an edit dialog by writing shared editing state into
 * SftpTransferHelper. The positive path makes sure the helper's temp directory exists, records the
 * target directory, the expected local file path and the pane, and then starts a transfer of item.
 * TransferEndRunnable later reads mAwaitingEditResult to decide whether to open the result in an
 * editor.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import java.io.File;

import lib.terminal.core.files.browser.model.RemoteFile;

/**
 * Handles the choice between editing through a local temp copy (positive) and choosing an editor
 * for remotePath (neutral); Cancel (negative) does neither.
 */
class TempFolderClickListener implements DialogInterface.OnClickListener {

    final RemoteFile item;
    final SftpFileSystemFragment fragment;
    final String remotePath;
    final SftpTransferHelper owner;

    TempFolderClickListener(SftpTransferHelper owner, RemoteFile item, SftpFileSystemFragment fragment, String remotePath) {
        this.owner = owner;
        this.item = item;
        this.fragment = fragment;
        this.remotePath = remotePath;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        boolean result = false;
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // Set before the transfer starts and cleared again below if the directory cannot
                // be made, so a failed setup leaves no pending edit.
                owner.mAwaitingEditResult = true;
                File tempDir = new File(SftpTransferHelper.TEMP_DIRECTORY);
                // mkdir creates only the last path level, so a missing parent makes result false
                // and shows the error toast.
                if (!tempDir.exists())
                    result = tempDir.mkdir();
                else
                    result = true;
                if (result) {
                    owner.mEditTargetPath = tempDir.getAbsolutePath();
                    // Example: a temp directory /d/tmp and a file named a.txt give /d/tmp/a.txt.
                    owner.mEditedFilePath = String.format("%s/%s", tempDir.getAbsolutePath(), item.getFileName());
                    // FileSelectClickListener later sends a selected file to this same pane.
                    owner.mSftpSystemPane = fragment;
                    owner.transferSingleFile(fragment, item);
                } else {
                    owner.mAwaitingEditResult = false;
                    Toast.makeText(fragment.getActivity(), R.string.sftp_toast_tem_folder_creation_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                owner.showSelectEditorDialog(fragment, remotePath);
                break;
            default:
                break;
        }
    }


}

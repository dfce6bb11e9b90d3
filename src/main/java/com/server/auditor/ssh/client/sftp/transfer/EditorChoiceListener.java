/*
 * Passes the editor chooser's confirm tap on to SftpTransferHelper.onEditorSelected. With it go
 * the pane, the remote path and the dialog view, all captured when the dialog was built, along
 * with the dialog and the button code.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;
import android.view.View;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

/** The editor chooser's OK: runs the chosen editor on the remote file in a terminal. */
final class EditorChoiceListener implements DialogInterface.OnClickListener {
    private final SftpTransferHelper owner;
    private final SftpFileSystemFragment pane;
    private final String remotePath;
    private final View layout;

    EditorChoiceListener(SftpTransferHelper owner, SftpFileSystemFragment pane, String remotePath, View layout) {
        this.owner = owner;
        this.pane = pane;
        this.remotePath = remotePath;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other which value is ignored, such as a negative or neutral button or a list index.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            owner.onEditorSelected(pane, remotePath, layout, dialog, which);
        }
    }
}

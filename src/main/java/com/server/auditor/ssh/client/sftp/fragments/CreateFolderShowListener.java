/*
 * Keeps the dialog, its name field and the parent path until the dialog appears, then passes them
 * to onDialogShown together with the DialogInterface that was shown.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/** Wires the new-folder dialog's button once the dialog shows. */
final class CreateFolderShowListener implements DialogInterface.OnShowListener {
    private final FolderDialogActions actions;
    private final AlertDialog dialog;
    private final EditText editText;
    private final String path;

    CreateFolderShowListener(FolderDialogActions actions, AlertDialog dialog, EditText editText, String path) {
        this.actions = actions;
        this.dialog = dialog;
        this.editText = editText;
        this.path = path;
    }

    @Override
    public void onShow(DialogInterface di) {
        // Waits for onShow because an AlertDialog's buttons only exist once the dialog is shown.
        actions.onDialogShown(dialog, editText, path, di);
    }
}

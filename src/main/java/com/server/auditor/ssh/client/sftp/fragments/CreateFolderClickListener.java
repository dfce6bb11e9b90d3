/*
 * Holds the actions, the name field, the parent path and the dialog until the positive button is
 * pressed, then passes the field and path to createFolder.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/** The new-folder dialog's positive button: creates the folder and closes the dialog. */
final class CreateFolderClickListener implements View.OnClickListener {
    private final FolderDialogActions actions;
    private final EditText editText;
    private final String path;
    private final AlertDialog dialog;

    CreateFolderClickListener(FolderDialogActions actions, EditText editText, String path, AlertDialog dialog) {
        this.actions = actions;
        this.editText = editText;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        actions.createFolder(editText, path);
        // Runs after createFolder in the same click, so the dialog closes after each press of the
        // button.
        dialog.dismiss();
    }
}

/*
 * Keeps the dialog's input field so that every button press reaches the panel with the field, the
 * dialog and the which value; the panel handles every button itself.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

/** The buttons of the edit-then-put-path dialog. */
final class ScriptDialogClickListener implements DialogInterface.OnClickListener {
    private final SftpFileSystemFragment panel;
    private final EditText userInput;

    ScriptDialogClickListener(SftpFileSystemFragment panel, EditText userInput) {
        this.panel = panel;
        this.userInput = userInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        panel.onScriptDialogClicked(userInput, dialog, which);
    }
}

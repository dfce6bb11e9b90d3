/*
 * Forwards the export button click to ExportKeyDialog.onExportClicked, together with the two text
 * fields and the key model captured at construction, so the field contents are read only at click
 * time.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public final class ExportKeyClickListener implements DialogInterface.OnClickListener {
    private final ExportKeyDialog exportDialog;
    private final EditText directoryField;
    private final EditText nameField;
    private final SshKeyDBModel sshKeyModel;

    public ExportKeyClickListener(
            ExportKeyDialog exportDialog,
            EditText directoryField,
            EditText nameField,
            SshKeyDBModel sshKeyModel) {

        this.exportDialog = exportDialog;
        this.directoryField = directoryField;
        this.nameField = nameField;
        this.sshKeyModel = sshKeyModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        exportDialog.onExportClicked(directoryField, nameField, sshKeyModel, dialog, which);
    }
}

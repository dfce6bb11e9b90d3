/*
 * Keeps the checked positions captured when the dialog was built and hands them to the panel on
 * confirm, together with the dialog and button.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.DialogInterface;

import java.util.List;

/** The delete confirmation: only the positive button removes the checked rows. */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final SftpFileSystemFragment panel;
    private final List<Integer> checkedItems;

    DeleteConfirmListener(SftpFileSystemFragment panel, List<Integer> checkedItems) {
        this.panel = panel;
        this.checkedItems = checkedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other buttons make no call and leave closing the dialog to the dialog itself.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            panel.onDeleteConfirmed(checkedItems, dialog, which);
        }
    }
}

package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;

/**
 * Cancel in the delete-data dialog only closes the dialog; the team login screen stays.
 */
final class DeleteDialogCancelListener implements DialogInterface.OnClickListener {
    static final DeleteDialogCancelListener INSTANCE = new DeleteDialogCancelListener();

    private DeleteDialogCancelListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

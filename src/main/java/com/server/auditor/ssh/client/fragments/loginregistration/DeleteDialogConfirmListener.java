/*
 * Positive-button handler of the delete-data dialog that TeamLoginActivity builds. It ends that
 * activity with result code -32 and ignores the button index it is given.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;

final class DeleteDialogConfirmListener implements DialogInterface.OnClickListener {

    final TeamLoginActivity activity;

    DeleteDialogConfirmListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.setResult(-32);
        this.activity.finish();
    }
}

/*
 * Routes both buttons of the logout confirmation dialog to
 * UnsyncedLogoutActivity.onLogoutDialogClick with the pressed button's id, so OK starts the logout
 * and Cancel only closes the dialog.
 */
package com.server.auditor.ssh.client.settings;

import android.content.DialogInterface;

public final class LogoutConfirmDialogListener implements DialogInterface.OnClickListener {
    private final UnsyncedLogoutActivity activity;

    public LogoutConfirmDialogListener(UnsyncedLogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.onLogoutDialogClick(dialogInterface, i);
    }
}

/*
 * A dialog button handler that reads the flags the three change listeners have written into the
 * shared BellSettingsDialog and hands them on in a single call.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.content.DialogInterface;

/**
 * OK reports the three flags to the dialog's listener; Cancel reports nothing.
 */
final class BellSettingsClickListener implements DialogInterface.OnClickListener {

    private final BellSettingsDialog dialog;

    BellSettingsClickListener(BellSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The null check lets a dialog with no listener still close on OK.
        if (which == DialogInterface.BUTTON_POSITIVE && dialog.listener != null) {
            dialog.listener.onSettingsChanged(dialog.enabledFlag, dialog.vibrationFlag, dialog.soundFlag);
        }
    }
}

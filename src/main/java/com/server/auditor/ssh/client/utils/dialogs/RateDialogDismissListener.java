package com.server.auditor.ssh.client.utils.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Applies what the rate dialog's buttons wrote to the editor, once the dialog is gone.
 */
final class RateDialogDismissListener implements DialogInterface.OnDismissListener {

    private final SharedPreferences.Editor editor;

    RateDialogDismissListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        editor.apply();
    }
}

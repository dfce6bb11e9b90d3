/*
 * Sets the text color of an AlertDialog's positive and negative buttons once it is shown; the cast
 * requires an android.app.AlertDialog.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener {

    private final int color;

    public ButtonColorOnShowListener(int color) {
        super();

        this.color = color;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }
}

/*
 * Turns a dialog button press into a cancel notification by passing the held cancel listener, the
 * dialog and the button index to ActionDialogs.dispatchCancel.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    private final DialogInterface.OnCancelListener cancelListener;

    public CancelDialogClickListener(final DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActionDialogs.dispatchCancel(cancelListener, dialogInterface, i);
    }
}

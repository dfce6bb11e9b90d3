/*
 * Treats the keyboard's Done action in a text field as a press of the dialog's positive button by
 * calling the wrapped dialog listener with BUTTON_POSITIVE and the dialog.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DoneEditorActionConfirmListener implements TextView.OnEditorActionListener {

    final ActionDialogs owner;
    final DialogInterface.OnClickListener listener;
    final AlertDialog dialog;

    DoneEditorActionConfirmListener(final ActionDialogs owner,
                                    final DialogInterface.OnClickListener listener,
                                    final AlertDialog dialog) {
        this.owner = owner;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        // Returning false leaves the action unconsumed, so the default Done handling still runs
        // after the listener; other action ids are ignored.
        return false;
    }

}

/*
 * Maps the Done key of the soft keyboard to the dialog's positive button: on IME_ACTION_DONE it
 * calls the wrapped listener with BUTTON_POSITIVE, and it does not dismiss the dialog itself.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DoneEditorActionListener implements TextView.OnEditorActionListener {

    final ActionDialogs owner;
    final DialogInterface.OnClickListener listener;
    final AlertDialog dialog;

    DoneEditorActionListener(final ActionDialogs owner, final DialogInterface.OnClickListener listener, final AlertDialog dialog) {
        this.owner = owner;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        // False reports the event as not handled, so the editor's default processing goes on.
        return false;
    }

}

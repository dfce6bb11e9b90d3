/*
 * Dismisses the dialog first and then passes the same click to the wrapped view listener, so that
 * listener runs while the dialog is already closing.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ActionDialogs owner;
    final AlertDialog dialog;
    final View.OnClickListener listener;

    DismissClickListener(final ActionDialogs owner, final AlertDialog dialog, final View.OnClickListener listener) {
        this.owner = owner;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        listener.onClick(v);
    }

}

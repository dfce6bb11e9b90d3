package com.server.auditor.ssh.client;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

/**
 * Closes the dialog on key down and consumes that event. The matching key up is not consumed.
 */
public final class DialogKeyListener implements View.OnKeyListener {

    private final Dialog dialog;

    public DialogKeyListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}

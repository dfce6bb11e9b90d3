package com.server.auditor.ssh.client.utils.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal progress dialog with a fixed message, shown while a request to the account runs.
 */
public class ProgressDialogHelper {
    private final String message;
    private ProgressDialog dialog;

    public ProgressDialogHelper(String message) {
        this.message = message;
    }

    public void show(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

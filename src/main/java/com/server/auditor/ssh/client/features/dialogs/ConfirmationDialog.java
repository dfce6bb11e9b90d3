/*
 * Builds and shows an alert in one call. OK runs the listener, Cancel only dismisses, and the
 * shown dialog is returned to the caller.
 */
package com.server.auditor.ssh.client.features.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/** A question with OK and Cancel; OK tells the listener. */
public final class ConfirmationDialog {

    public interface OnConfirmListener {
        void onConfirmed();
    }

    private ConfirmationDialog() {
    }

    /**
     * title and message are string resource ids. The listener is called only on OK, so it must not
     * be null.
     */
    public static AlertDialog show(Context context, int title, int message, OnConfirmListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirmed())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

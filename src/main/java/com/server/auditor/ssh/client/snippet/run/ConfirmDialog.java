package com.server.auditor.ssh.client.snippet.run;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Asked when a running snippet's screen is left: leave it running (0) or stop the run (1); the
 * cancel button keeps the screen.
 */
class ConfirmDialog {
    private final AlertDialog.Builder builder;

    ConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        builder = new AlertDialog.Builder(context)
                .setTitle(R.string.snippet_still_running)
                .setItems(new CharSequence[]{context.getString(R.string.snippet_leave_running),
                        context.getString(R.string.snippet_stop_run)}, listener)
                .setNegativeButton(R.string.cancel, listener);
    }

    void show() {
        builder.show();
    }
}

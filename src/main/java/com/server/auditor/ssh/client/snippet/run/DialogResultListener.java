package com.server.auditor.ssh.client.snippet.run;

import android.content.DialogInterface;
import android.view.View;

/** Hands the confirm dialog's choice (0 leave, 1 stop the run; buttons are ignored) to the run screen. */
class DialogResultListener implements DialogInterface.OnClickListener {
    private final SnippetExecutionFragment fragment;
    private final View view;

    DialogResultListener(SnippetExecutionFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onDialogChoice(view, which);
    }
}

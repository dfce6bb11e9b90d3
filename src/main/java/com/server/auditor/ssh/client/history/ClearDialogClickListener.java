/*
 * One listener serves both buttons of the clear-all dialog; it forwards the dialog and the button
 * code to HistoryFragment.onClearDialogClick, which acts only on the positive button.
 */
package com.server.auditor.ssh.client.history;

import android.content.DialogInterface;

public final class ClearDialogClickListener implements DialogInterface.OnClickListener {
    private final HistoryFragment fragment;

    public ClearDialogClickListener(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.onClearDialogClick(dialogInterface, i);
    }
}

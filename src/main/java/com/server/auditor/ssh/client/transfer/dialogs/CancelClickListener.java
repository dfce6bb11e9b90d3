/*
 * Forwards every tap on a view to the progress fragment's onCancelClick, which decides whether the
 * tap cancels anything.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    private final ConnectProgressFragment fragment;

    public CancelClickListener(final ConnectProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.onCancelClick(v);
    }
}

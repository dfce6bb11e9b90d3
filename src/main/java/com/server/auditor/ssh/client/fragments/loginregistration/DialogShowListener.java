/*
 * Captures a fragment and the AlertDialog it built. When the dialog is shown,
 * RegistrationFragment.styleDialogButtons receives both the stored dialog and the interface
 * delivered by the show callback.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    private final RegistrationFragment fragment;
    private final AlertDialog dialog;

    public DialogShowListener(RegistrationFragment fragment, AlertDialog dialog) {
        super();
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.fragment.styleDialogButtons(this.dialog, dialogInterface);
    }
}

package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;

/**
 * Unlike the singletons, this keeps the fragment, so clicks reach that instance's
 * onDialogConfirmed with the dialog and button.
 */
public final class DialogClickListenerD implements DialogInterface.OnClickListener {
    private final RegistrationFragment fragment;

    public DialogClickListenerD(RegistrationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.onDialogConfirmed(dialog, which);
    }
}

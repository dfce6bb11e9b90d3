package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;

/**
 * Holds no state, so a single shared instance suffices; every click goes to
 * RegistrationFragment.cancelDialog.
 */
public final class DialogCancelSingleton implements DialogInterface.OnClickListener {
    public static final DialogCancelSingleton INSTANCE = new DialogCancelSingleton();

    private DialogCancelSingleton() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RegistrationFragment.cancelDialog(dialog, which);
    }
}

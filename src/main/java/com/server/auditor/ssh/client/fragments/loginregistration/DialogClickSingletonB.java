/*
 * Stateless dialog click listener shared through INSTANCE. Every click passes the dialog and
 * button to LoginFragment.cancelDialog, so one object serves all dialogs.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;

public final class DialogClickSingletonB implements DialogInterface.OnClickListener {
    public static final DialogClickSingletonB INSTANCE = new DialogClickSingletonB();

    private DialogClickSingletonB() {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoginFragment.cancelDialog(dialog, which);
    }
}

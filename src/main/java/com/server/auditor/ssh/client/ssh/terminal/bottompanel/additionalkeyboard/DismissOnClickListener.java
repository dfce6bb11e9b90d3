/*
 * Shared dialog button listener that dismisses whichever dialog was clicked; the private
 * constructor leaves DISMISS_LISTENER as the only instance.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    public final static DismissOnClickListener DISMISS_LISTENER = new DismissOnClickListener();

    private DismissOnClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

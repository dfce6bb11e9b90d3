/*
 * Listener for the duplicate dialog that keeps the model waiting to be saved. A button press sends
 * that model, the dialog and the button index to onOverwriteConfirmed, which stores the model and
 * ignores the other two values.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;

public final class SaveIdentityClickListener implements DialogInterface.OnClickListener {

    private final IdentityEditFragment fragment;
    private final IdentityDBModel model;

    public SaveIdentityClickListener(IdentityEditFragment fragment,
                                     IdentityDBModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onOverwriteConfirmed(model, dialog, which);
    }
}

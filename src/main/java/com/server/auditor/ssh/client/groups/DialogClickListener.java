/*
 * Routes a dialog button press to the owning fragment's onDialogClick. It passes along the action
 * mode captured at construction, plus the dialog and the clicked button index unchanged.
 */
package com.server.auditor.ssh.client.groups;

import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;

final public class DialogClickListener implements DialogInterface.OnClickListener {

    private final BaseListFragment owner;
    private final ActionMode mode;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.onDialogClick(this.mode, dialogInterface, i);
    }

    public DialogClickListener(BaseListFragment baseListFragment, ActionMode mode) {
        this.owner = baseListFragment;
        this.mode = mode;
    }
}

/*
 * Passes each button press of the dialog to onSyncDialogClick along with the checkbox it was built
 * with. The fragment therefore reads the box's state at the moment of the press, not when the
 * dialog was built.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.DialogInterface;
import android.widget.CheckBox;

/** The reload confirmation's buttons, with its "sync keys and passwords" box. */
final class CheckBoxDialogClickListener implements DialogInterface.OnClickListener {

    private final UserProfileFragment fragment;
    private final CheckBox checkBox;

    CheckBoxDialogClickListener(UserProfileFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onSyncDialogClick(checkBox, dialog, which);
    }
}

/*
 * Passes every button press of the dialog it is attached to, with the dialog and the pressed
 * button's id, unchanged to onLogoutConfirmed, so one instance can serve more than one button.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.DialogInterface;

/** The logout confirmation's buttons. */
final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    private final UserProfileFragment fragment;

    CancelDialogClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onLogoutConfirmed(dialog, which);
    }
}

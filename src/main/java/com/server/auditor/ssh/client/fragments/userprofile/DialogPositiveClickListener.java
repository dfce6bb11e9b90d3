package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.DialogInterface;

/** The verify email dialog's "yes": asks the server for the verification message. */
final class DialogPositiveClickListener implements DialogInterface.OnClickListener {

    static final DialogPositiveClickListener INSTANCE = new DialogPositiveClickListener();

    private DialogPositiveClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserProfileFragment.requestEmailVerification(dialog, which);
    }
}

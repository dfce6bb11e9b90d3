/*
 * Routes every click on a dialog it is attached to into SftpFragment.onDialogClick, passing the
 * dialog and the clicked index unchanged.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.DialogInterface;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    private final SftpFragment fragment;

    public FragmentDialogClickListener(SftpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onDialogClick(dialog, which);
    }
}

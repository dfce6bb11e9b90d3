/*
 * Links a storage-class change back to a dialog: when the change succeeds it replays the saved
 * click, with the same dialog and button index, to the wrapped listener.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.content.DialogInterface;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;

import timber.log.Timber;

class StorageClassChangeHandler implements AbstractSftpFileManager.StorageClassListener {

    final ActionDialogs owner;
    final DialogInterface.OnClickListener listener;
    final DialogInterface dialog;
    final int which;

    StorageClassChangeHandler(final ActionDialogs owner,
                              final DialogInterface.OnClickListener listener,
                              final DialogInterface dialog,
                              final int which) {
        this.owner = owner;
        this.listener = listener;
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onComplete() {
        // onComplete only logs and never calls the listener, so the dialog's follow-up runs only
        // through onStorageClassChanged.
        Timber.d("--- Error change storage class");
    }

    @Override
    public void onStorageClassChanged(final StorageClass storageClass) {
        listener.onClick(dialog, which);
    }

}

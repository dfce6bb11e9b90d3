/*
 * Handles storage-class results for one remote file on behalf of the file-system fragment. When a
 * class is reported, the fragment's storage-class dialog opens for that item. A completion with no
 * class shows a failure toast, and a positive click in the dialog posts a confirmation runnable to
 * the UI thread.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;

import lib.terminal.core.files.browser.model.RemoteFile;

class StorageClassCallback implements AbstractSftpFileManager.StorageClassListener {

    final SftpFileSystemFragment fragment;

    final RemoteFile item;

    StorageClassCallback(SftpFileSystemFragment fragment, RemoteFile item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onStorageClassChanged(final StorageClass storageClass) {
       fragment.dialogManager.showStorageClassDialog(fragment, new DialogCallback(this), null, item, storageClass);
    }

    @Override
    public void onComplete() {
        Toast.makeText(fragment.getActivity(), "Could't change storage class", Toast.LENGTH_SHORT).show();
    }

    public void onDialogClick(DialogInterface dialog, int which) {
        // Any other button, such as negative or neutral, does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.getActivity().runOnUiThread(new ConfirmRunnable(this));
        }
    }
}

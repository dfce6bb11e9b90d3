/*
 * Captures what a storage-class dialog needs when a button is pressed: the two radio buttons, the
 * current storage class, the SFTP panel, the file and the follow-up listener. When a button is
 * pressed it hands all of these, together with the dialog and the button index, to the owner's
 * handleStorageClassChoice.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import lib.terminal.core.files.browser.model.RemoteFile;

public final class StorageClassDialogClickListener implements DialogInterface.OnClickListener {
    private final ActionDialogs owner;
    private final RadioButton firstRadio;
    private final RadioButton secondRadio;
    private final StorageClass storageClass;
    private final SftpFileSystemFragment sftpFragment;
    private final RemoteFile fileItem;
    private final DialogInterface.OnClickListener listener;

    public StorageClassDialogClickListener(final ActionDialogs owner, final RadioButton firstRadio,
                                           final RadioButton secondRadio, final StorageClass storageClass,
                                           final SftpFileSystemFragment sftpFragment, final RemoteFile fileItem,
                                           final DialogInterface.OnClickListener listener) {
        this.owner = owner;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.storageClass = storageClass;
        this.sftpFragment = sftpFragment;
        this.fileItem = fileItem;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // This class makes no checks of its own, so every button press reaches
        // handleStorageClassChoice, whatever which is.
        owner.handleStorageClassChoice(firstRadio, secondRadio, storageClass, sftpFragment, fileItem, listener, dialog, which);
    }
}

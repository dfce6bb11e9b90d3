/*
 * Works out which of two SFTP panels' SSH connections the user picked, records its URI and
 * connection on the owner, and then passes the click on. When checkedValue is false, every press
 * is reported as the negative button. On a positive press the first panel is picked if the radio
 * button is checked, and the second panel otherwise.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

class SshConnectionSelectListener implements DialogInterface.OnClickListener {

    final ActionDialogs owner;
    final boolean checkedValue;
    final DialogInterface.OnClickListener listener;
    final RadioButton button;
    final SftpFileSystemFragment firstFragment;
    final SftpFileSystemFragment secondFragment;

    SshConnectionSelectListener(final ActionDialogs owner,
                                final boolean checkedValue,
                                final DialogInterface.OnClickListener listener,
                                final RadioButton button,
                                final SftpFileSystemFragment firstFragment,
                                final SftpFileSystemFragment secondFragment) {
        this.owner = owner;
        this.checkedValue = checkedValue;
        this.listener = listener;
        this.button = button;
        this.firstFragment = firstFragment;
        this.secondFragment = secondFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With checkedValue false the press becomes BUTTON_NEGATIVE whatever button was pressed,
        // and nothing is recorded.
        if (!checkedValue) {
            listener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
            return;
        }
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // A selection already stored on the owner is kept rather than replaced.
            if (owner.selectedUri == null) {
                if (button.isChecked()) {
                    owner.selectedUri = firstFragment.getSftpSession()
                            .getSshConnection()
                            .getUri();
                    owner.selectedConnection = firstFragment.getSftpSession()
                            .getSshConnection();
                } else {
                    owner.selectedUri = secondFragment.getSftpSession()
                            .getSshConnection()
                            .getUri();
                    owner.selectedConnection = secondFragment.getSftpSession()
                            .getSshConnection();
                }
            }
        }
        // The original which is forwarded, so the listener sees the button that was actually
        // pressed, and after a positive press the selection is already stored.
        listener.onClick(dialog, which);
    }

}

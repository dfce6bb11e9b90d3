/*
 * Handles the buttons of the dialog where an scp command can be edited before it runs.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class RenameDialogListener implements DialogInterface.OnClickListener {

    final TransferStarter owner;
    final EditText input;

    RenameDialogListener(TransferStarter owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The edited scp command runs in a terminal on the host picked for it.
                String newName = input.getText().toString();
                // The field's current text is used as the whole command.
                owner.owner.openTerminalWithCommand(owner.fragment, newName);
                dialog.cancel();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel first hides the soft keyboard through the field's window token, so the
                // keyboard does not stay on screen after the dialog closes.
                InputMethodManager imm = (InputMethodManager) owner.fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
                break;
        }
    }
}

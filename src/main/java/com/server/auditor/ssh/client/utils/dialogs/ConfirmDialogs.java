package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;

/** Confirmations asked before a save. */
public class ConfirmDialogs {

    /** An item with the same name exists: the listener runs only when the user saves anyway. */
    public static void showDuplicateDialog(FragmentActivity activity, DialogInterface.OnClickListener onSave) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.duplicate_title)
                .setMessage(R.string.duplicate_message)
                .setPositiveButton(R.string.save, onSave)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

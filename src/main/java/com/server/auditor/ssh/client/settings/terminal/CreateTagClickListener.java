/*
 * Click handler for the create-tag dialog's positive button. It asks the fragment to add the typed
 * tag and closes the dialog only on success, so an empty name keeps the dialog open with its error
 * shown.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class CreateTagClickListener implements View.OnClickListener {
    final TagManagerFragment fragment;
    final EditText text;
    final AlertDialog dialog;

    CreateTagClickListener(TagManagerFragment fragment, EditText text, AlertDialog dialog) {
        this.fragment = fragment;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (fragment.addNewTag(text, fragment.adapter)) {
            dialog.dismiss();
        }
    }
}

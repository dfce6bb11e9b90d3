/*
 * Click handler for the edit-tag dialog's positive button. It hands the typed name and the tag
 * being edited to the fragment's save routine. The dialog is dismissed only when that save
 * succeeds, so an empty or already-used name leaves it open with the field error visible.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.server.auditor.ssh.client.database.models.TagDBModel;

class EditTagClickListener implements View.OnClickListener {
    final TagManagerFragment fragment;
    final EditText text;
    final TagDBModel model;
    final AlertDialog dialog;

    EditTagClickListener(TagManagerFragment fragment, EditText text, TagDBModel model, AlertDialog dialog) {
        this.fragment = fragment;
        this.text = text;
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (fragment.saveEditedTag(text, model, fragment.adapter)) {
            dialog.dismiss();
        }
    }
}

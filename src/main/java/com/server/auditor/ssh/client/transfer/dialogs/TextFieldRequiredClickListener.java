/*
 * Checks a positive-button press: the text field must be filled only when the radio button is
 * checked, and a valid press calls the listener with BUTTON_POSITIVE and then dismisses the
 * dialog.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

class TextFieldRequiredClickListener implements View.OnClickListener {

    final ActionDialogs owner;
    final RadioButton radioButton;
    final EditText textField;
    final DialogInterface.OnClickListener listener;
    final AlertDialog dialog;

    TextFieldRequiredClickListener(final ActionDialogs owner,
                                   final RadioButton radioButton,
                                   final EditText textField,
                                   final DialogInterface.OnClickListener listener,
                                   final AlertDialog dialog) {
        this.owner = owner;
        this.radioButton = radioButton;
        this.textField = textField;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        if (radioButton.isChecked()) {
            // TextUtils.isEmpty checks only the length, so a field holding only spaces passes; an
            // empty field shows an error and keeps the dialog open.
            if (TextUtils.isEmpty(textField.getText().toString()))
                textField.setError("Field can't be empty!");
            else {
                // The listener runs before dismiss, so it can still read the dialog's views.
                listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        } else {
            // With the radio button unchecked the field is ignored, even when it is empty.
            listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            dialog.dismiss();
        }
    }

}

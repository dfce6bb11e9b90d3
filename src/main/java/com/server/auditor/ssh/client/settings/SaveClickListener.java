package com.server.auditor.ssh.client.settings;

import android.view.View;

import com.server.auditor.ssh.client.R;

/**
 * The OK button of the numeric preference dialog: the text must be given, a whole number and in the
 * dialog's bounds; then it goes to the change listener and the dialog closes. A refused text stays
 * in the field with the reason shown under it.
 */
class SaveClickListener implements View.OnClickListener {
    final EditTextPreferenceDialog preferenceDialog;

    SaveClickListener(EditTextPreferenceDialog preferenceDialog) {
        this.preferenceDialog = preferenceDialog;
    }

    @Override
    public void onClick(View view) {
        if (!preferenceDialog.editTextValidator.validateResource(R.string.required_field, new NonEmptyStringValidator(this))
                || !preferenceDialog.editTextValidator.validateResource(R.string.invalid_params, new IntegerStringValidator(this))
                || !preferenceDialog.editTextValidator.validateResource(R.string.invalid_params, new RangeStringValidator(this))) {
            return;
        }
        String text = preferenceDialog.editText.getText().toString().trim();
        if (preferenceDialog.changeListener != null) {
            preferenceDialog.changeListener.onPreferenceChange(preferenceDialog.preference, text);
        }
        preferenceDialog.dismissDialog();
    }
}

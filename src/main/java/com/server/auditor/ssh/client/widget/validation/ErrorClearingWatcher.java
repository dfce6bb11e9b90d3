/*
 * TextWatcher that calls setError(null) on the validator's field at every text change, which
 * removes the shown error and its icon; the other two callbacks do nothing.
 */
package com.server.auditor.ssh.client.widget.validation;

import android.text.Editable;
import android.text.TextWatcher;

/** Clears a failed field's error as soon as the user edits it. */
final class ErrorClearingWatcher implements TextWatcher {

    private final TextFieldValidator validator;

    ErrorClearingWatcher(TextFieldValidator validator) {
        this.validator = validator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, even when no error is showing.
        validator.editText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

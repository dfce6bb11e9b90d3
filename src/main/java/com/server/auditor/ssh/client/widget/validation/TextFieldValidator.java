/*
 * Checks a MaterialEditText's trimmed text with a Validator and reflects the outcome on the field.
 * Failure sets the error text and attaches an ErrorClearingWatcher, and success re-hides the
 * underline. validateResource resolves a string resource first, validate passes no message, and
 * both go through validateText.
 */
package com.server.auditor.ssh.client.widget.validation;

import com.rengwuxian.materialedittext.MaterialEditText;

public class TextFieldValidator {

    MaterialEditText editText;
    /**
     * Captures the hidden-underline state at construction. Only fields that start with the
     * underline hidden toggle it, showing it on error and hiding it again on success.
     */
    final boolean underlined;

    public TextFieldValidator(final MaterialEditText editText) {
        this.editText = editText;
        underlined = this.editText.isHideUnderline();
    }

    private void showValidation(final String error, boolean success) {
        if (!success) {
            if (underlined)
                editText.setHideUnderline(false);
            editText.setError(error);
            editText.addTextChangedListener(new ErrorClearingWatcher(this));
        } else {
            if (underlined)
                editText.setHideUnderline(true);
        }
    }

    public boolean validateResource(int errorStringResId, Validator<String> validator) {
        String errorString = editText.getResources().getString(errorStringResId);
        return validateText(errorString, validator);
    }

    public boolean validate(Validator<String> validator) {
        return validateText(null, validator);
    }

    public boolean validateText(String errorString, Validator<String> validator) {
        // A null validator fails without touching the field.
        if (validator == null) {
            return false;
        }

        String text = editText.getText().toString().trim();
        boolean success = validator.validate(text);

        showValidation(errorString, success);
        return success;
    }
}

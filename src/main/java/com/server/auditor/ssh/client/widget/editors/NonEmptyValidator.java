package com.server.auditor.ssh.client.widget.editors;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * Fails for null and for empty strings.
 */
class NonEmptyValidator implements Validator<String> {

    final IdentityEditorLayout editorLayout;

    NonEmptyValidator(IdentityEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public boolean validate(String value) {
        return !TextUtils.isEmpty(value);
    }
}

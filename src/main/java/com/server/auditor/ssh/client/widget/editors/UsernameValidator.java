/*
 * Validator that accepts any non-empty string; TextUtils.isEmpty counts both null and zero-length
 * input as empty, so both fail.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class UsernameValidator implements Validator<String> {
    final IdentityEditorLayout editorLayout;

    UsernameValidator(IdentityEditorLayout identityEditorLayout) {
        editorLayout = identityEditorLayout;
    }

    @Override
    public boolean validate(String str) {
        return !TextUtils.isEmpty(str);
    }
}

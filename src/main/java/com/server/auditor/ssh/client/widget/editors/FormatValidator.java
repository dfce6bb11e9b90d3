/*
 * Checks a string with ConnectionUri.isLocalhostValid; IdentityEditorLayout.validateRequired runs
 * it second, and its && skips it when the required-field check fails.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.ConnectionUri;
import com.server.auditor.ssh.client.widget.validation.Validator;

class FormatValidator implements Validator<String> {
    final IdentityEditorLayout editorLayout;

    FormatValidator(IdentityEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public boolean validate(String value) {
        return ConnectionUri.isLocalhostValid(value);
    }
}

/*
 * Validator for an identity editor field that hands the string unchanged to
 * ConnectionUri.isLocalhostValid and returns that result as the verdict.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.ConnectionUri;
import com.server.auditor.ssh.client.widget.validation.Validator;

class FormatErrorCallback implements Validator<String> {
    final IdentityEditorLayout editorLayout;

    FormatErrorCallback(IdentityEditorLayout identityEditorLayout) {
        editorLayout = identityEditorLayout;
    }

    @Override
    public boolean validate(String str) {
        return ConnectionUri.isLocalhostValid(str);
    }
}

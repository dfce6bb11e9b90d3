/*
 * Validator whose verdict is exactly what ConnectionUri.isLocalhostValid returns for the given
 * string; no other check or transformation is applied.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.ConnectionUri;
import com.server.auditor.ssh.client.widget.validation.Validator;

class PasswordValidator implements Validator<String> {
    final IdentityEditorLayout editorLayout;

    PasswordValidator(IdentityEditorLayout identityEditorLayout) {
        editorLayout = identityEditorLayout;
    }

    @Override
    public boolean validate(String str) {
        return ConnectionUri.isLocalhostValid(str);
    }
}

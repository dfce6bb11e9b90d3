/*
 * Stateless validator, reached through the single INSTANCE, that casts the value to String and
 * accepts it when HostnameEditorLayout.isNotEmpty returns true.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class HostnameValidator implements Validator {

    public static final HostnameValidator INSTANCE = new HostnameValidator();

    private HostnameValidator() {
    }

    @Override
    public final boolean validate(Object value) {
        return HostnameEditorLayout.isNotEmpty((String) value);
    }
}

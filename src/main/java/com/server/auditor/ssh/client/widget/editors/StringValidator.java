/*
 * A single-instance Validator that accepts a value when ConnectionUri.isValidHost accepts it; an
 * argument that is not a String throws ClassCastException.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.ConnectionUri;
import com.server.auditor.ssh.client.widget.validation.Validator;

public final class StringValidator implements Validator {
    public static final StringValidator instance = new StringValidator();

    private StringValidator() {
    }

    @Override
    public final boolean validate(Object value) {
        return ConnectionUri.isValidHost((String) value);
    }
}

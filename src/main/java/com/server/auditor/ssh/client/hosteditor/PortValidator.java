/*
 * Stateless singleton that adapts isValidPort to the Validator interface. data must be a String or
 * null; null counts as empty and passes.
 */
package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class PortValidator implements Validator {

    public static final PortValidator instance = new PortValidator();

    private PortValidator() {
    }

    @Override
    public final boolean validate(Object data) {
        return ConnectionPropertiesEditor.isValidPort((String) data);
    }
}

package com.server.auditor.ssh.client.portforward.ui;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * The silent check of the rule's destination host: the same rule as FormatValidator.
 */
final class EmptyValidator implements Validator<String> {
    static final EmptyValidator INSTANCE = new EmptyValidator();

    private EmptyValidator() {
    }

    @Override
    public boolean validate(String host) {
        return PortForwardingFragment.isHostAcceptable(host);
    }
}

package com.server.auditor.ssh.client.portforward.ui;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * The rule's destination host: valid when it can be the host of an SSH address.
 */
final class FormatValidator implements Validator<String> {
    static final FormatValidator INSTANCE = new FormatValidator();

    private FormatValidator() {
    }

    @Override
    public boolean validate(String host) {
        return PortForwardingFragment.isHostValid(host);
    }
}

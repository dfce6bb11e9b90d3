package com.server.auditor.ssh.client.portforward.ui;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * The silent check of the bound address: the same rule as BoundAddressFormatValidator.
 */
class BoundAddressValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    BoundAddressValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean validate(String boundAddress) {
        return fragment.isBoundAddressAcceptable(boundAddress);
    }
}

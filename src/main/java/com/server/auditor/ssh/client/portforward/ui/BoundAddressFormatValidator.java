package com.server.auditor.ssh.client.portforward.ui;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * The bound address: "*", or an address that can be the host of an SSH address.
 */
class BoundAddressFormatValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    BoundAddressFormatValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean validate(String boundAddress) {
        return fragment.isBoundAddressValid(boundAddress);
    }
}

package com.server.auditor.ssh.client.portforward.ui;

import androidx.lifecycle.Observer;

/**
 * Redraws the editor's fields when the form's rule type changes.
 */
class PortForwardingObserver implements Observer<String> {
    final PortForwardingFragment fragment;

    PortForwardingObserver(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String type) {
        fragment.refreshOnChange(type);
    }
}

/*
 * Adapts the host picker's callback to the port forwarding editor: each picked host goes straight
 * to selectHost on the PortForwardingFragment passed to the constructor.
 */
package com.server.auditor.ssh.client.portforward.ui;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;

/**
 * Hands the host picked for the rule to the editor.
 */
class ActionModeListener implements HostPickerContract.HostPickedListener {
    final PortForwardingFragment fragment;

    ActionModeListener(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHostPicked(Host host) {
        fragment.selectHost(host);
    }
}

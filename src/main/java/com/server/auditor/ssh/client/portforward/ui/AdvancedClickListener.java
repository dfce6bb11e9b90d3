package com.server.auditor.ssh.client.portforward.ui;

import android.view.View;

/**
 * The bound address's help button shows or hides its picture.
 */
class AdvancedClickListener implements View.OnClickListener {
    final PortForwardingFragment fragment;

    AdvancedClickListener(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onBoundAddressHelpClick(view);
    }
}

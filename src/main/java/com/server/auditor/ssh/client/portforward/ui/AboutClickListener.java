package com.server.auditor.ssh.client.portforward.ui;

import android.view.View;

/**
 * The rule type's about button shows or hides the picture of that type.
 */
class AboutClickListener implements View.OnClickListener {
    final PortForwardingFragment fragment;

    AboutClickListener(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onHelpClick(view);
    }
}

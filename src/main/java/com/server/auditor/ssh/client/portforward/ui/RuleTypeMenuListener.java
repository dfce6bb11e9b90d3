package com.server.auditor.ssh.client.portforward.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/**
 * The rule type picked from the menu becomes the form's type.
 */
class RuleTypeMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PortForwardingFragment fragment;

    RuleTypeMenuListener(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.updateSaveIcon(item);
    }
}

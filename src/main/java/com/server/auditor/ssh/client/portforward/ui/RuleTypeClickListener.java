package com.server.auditor.ssh.client.portforward.ui;

import android.view.View;

/**
 * A tap on the rule type row opens the menu of rule types.
 */
class RuleTypeClickListener implements View.OnClickListener {
    final PortForwardingFragment fragment;

    RuleTypeClickListener(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showRuleTypeMenu(view);
    }
}

package com.server.auditor.ssh.client.portforward.ui;

import android.view.View;

/**
 * Forwards every click, together with the clicked view, to RulesListFragment.handleClick, so the
 * fragment decides the action from the view.
 */
public final class HandlerClickListener implements View.OnClickListener {
    private final RulesListFragment handler;

    public HandlerClickListener(RulesListFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        handler.handleClick(view);
    }
}

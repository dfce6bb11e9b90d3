/*
 * Passes each click on the add button to SelectIdentityFragment.onAddClick, handing over the
 * clicked view unchanged.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.view.View;

public final class AddIdentityClickListener implements View.OnClickListener {

    private final SelectIdentityFragment fragment;

    public AddIdentityClickListener(SelectIdentityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onAddClick(view);
    }
}

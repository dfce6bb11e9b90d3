/*
 * Click listener that hands each click, along with the fragment given at construction, to the
 * static PortKnockingProgressFragment.cancelAll.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    private final PortKnockingProgressFragment handler;

    public ClickForwarder(PortKnockingProgressFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        PortKnockingProgressFragment.cancelAll(this.handler, view);
    }
}

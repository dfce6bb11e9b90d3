/*
 * Forwards each click, with the clicked view, to toggleSwitch on the captured SyncActivity, which
 * stays referenced while the listener lives.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

public final class SyncActivityClickListener implements View.OnClickListener {
    private final SyncActivity activity;

    public SyncActivityClickListener(SyncActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.toggleSwitch(view);
    }
}

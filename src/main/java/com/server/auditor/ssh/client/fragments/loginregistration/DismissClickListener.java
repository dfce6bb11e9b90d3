/*
 * Click handler for TeamLoginActivity's dismiss button. It finishes the activity with result 0,
 * which is Activity.RESULT_CANCELED.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final TeamLoginActivity activity;

    DismissClickListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The result is set before finish() so that the caller receives it.
        this.activity.setResult(0);
        this.activity.finish();
    }
}

/*
 * Click handler that ends TeamLoginActivity with result -1, which is Activity.RESULT_OK.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

final class AddDataClickListener implements View.OnClickListener {

    final TeamLoginActivity activity;

    AddDataClickListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The result is set before finish() so that it goes back to the caller with the close.
        this.activity.setResult(-1);
        this.activity.finish();
    }
}

/*
 * Click listener that opens TeamLoginActivity's delete-data confirmation dialog through the static
 * showDeleteDataDialog. It does not finish the activity itself.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

final class DeleteDataClickListener implements View.OnClickListener {

    final TeamLoginActivity activity;

    DeleteDataClickListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TeamLoginActivity.showDeleteDataDialog(this.activity);
    }
}

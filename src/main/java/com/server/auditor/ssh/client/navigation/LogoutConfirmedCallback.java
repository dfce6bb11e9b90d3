/*
 * Stateless singleton confirmation listener. Confirming calls
 * SshNavigationDrawerActivity.logoutConfirmed, and the private constructor keeps INSTANCE as the
 * only object.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.features.dialogs.ConfirmationDialog;

public final class LogoutConfirmedCallback implements ConfirmationDialog.OnConfirmListener {
    public static final LogoutConfirmedCallback INSTANCE = new LogoutConfirmedCallback();

    private LogoutConfirmedCallback() {
    }

    @Override
    public final void onConfirmed() {
        SshNavigationDrawerActivity.logoutConfirmed();
    }
}

/*
 * Dialog button listener that passes the dialog and the pressed button's which value, unchanged,
 * to the activity's onLogoutConfirmed. That method then decides what each button does.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;

public final class UpdateInfoDialogClickListener
        implements DialogInterface.OnClickListener
{
    private final UpdateInfoActivity activity;

    public UpdateInfoDialogClickListener(UpdateInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.onLogoutConfirmed(dialog, which);
    }
}

/*
 * Click listener that passes each click and its view to the activity's onLogoutClick. It holds
 * only the activity reference.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

public final class UpdateInfoButtonClickListener
        implements View.OnClickListener
{
    private final UpdateInfoActivity activity;

    public UpdateInfoButtonClickListener(UpdateInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.onLogoutClick(view);
    }
}

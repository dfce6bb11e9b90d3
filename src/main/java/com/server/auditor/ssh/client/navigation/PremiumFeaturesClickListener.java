/*
 * Click listener that hands every click, together with its view, to the activity's
 * onCreateAccountClick. It keeps no state besides the activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

public final class PremiumFeaturesClickListener
        implements View.OnClickListener
{
    private final TermiusPremiumFeaturesListActivity activity;

    public PremiumFeaturesClickListener(TermiusPremiumFeaturesListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.onCreateAccountClick(view);
    }
}

/*
 * Click listener that routes each click through the activity's static forwardClick, passing both
 * the activity and the clicked view. It holds no state besides the activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

public final class PremiumFeaturesPurchaseClickListener
        implements View.OnClickListener
{
    private final TermiusPremiumFeaturesListActivity activity;

    public PremiumFeaturesPurchaseClickListener(TermiusPremiumFeaturesListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        TermiusPremiumFeaturesListActivity.forwardClick(activity, view);
    }
}

/*
 * Handles a click that either starts a monthly purchase or switches the trial-expired screen into
 * restore mode. When billing is ready, no purchase token exists and a monthly price is known, it
 * records monthly as the pending plan and launches that purchase. Otherwise, if a purchase token
 * exists, it shows an already-purchased snackbar, sets restore mode and shows the restore layout.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.utils.SnackbarFactory;

final class TrialAlreadyPurchasedClickListener
        implements View.OnClickListener
{
    final TermiusTrialExpiredFragment fragment;

    TrialAlreadyPurchasedClickListener(TermiusTrialExpiredFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        // A null billing helper makes the click do nothing.
        SubscriptionManager billingHelper = TermiusTrialExpiredFragment.getBillingHelper(fragment);
        if (billingHelper != null)
        {
            if (billingHelper.isBillingReady())
            {
                CharSequence purchaseToken = billingHelper.getPurchaseToken();
                if (purchaseToken == null || purchaseToken.length() == 0)
                {
                    CharSequence monthlyPrice = billingHelper.getSkuPrice("monthly");
                    // An empty or missing monthly price skips the purchase and falls through to
                    // the token check below.
                    if (monthlyPrice != null && monthlyPrice.length() != 0)
                    {
                        TermiusTrialExpiredFragment.getViewModel(fragment).setPendingPlanId("monthly");
                        billingHelper.purchase("monthly");
                        return;
                    }
                }
            }
            // Reached when billing is not ready, a token already exists, or no monthly price is
            // known. If no token exists either, the click has no effect.
            if (!TextUtils.isEmpty(billingHelper.getPurchaseToken()))
            {
                SnackbarFactory.make(fragment.getActivity(), (ConstraintLayout)fragment.findCachedView(ViewIds.bottom_sheet_container), R.string.subscription_purchased_already, 0).show();
                TermiusTrialExpiredFragment.setRestoreMode(fragment, true);
                TermiusTrialExpiredFragment.showRestoreLayoutFrom(fragment);
            }
        }
    }
}

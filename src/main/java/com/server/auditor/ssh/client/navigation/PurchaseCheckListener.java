/*
 * Click handler for the yearly plan on the choose-plan screen. It starts a yearly purchase through
 * the fragment's SubscriptionManager when that is possible, or, when a purchase token already
 * exists, reports the subscription as already bought and refreshes the fragment's plan state.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;
import com.server.auditor.ssh.client.utils.SnackbarFactory;

final class PurchaseCheckListener implements View.OnClickListener {

    final ChoosePlanFragment fragment;

    PurchaseCheckListener(ChoosePlanFragment choosePlanFragment) {
        fragment = choosePlanFragment;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionManager subscriptionManager = ChoosePlanFragment.getSubscriptionManager(fragment);
        if (subscriptionManager != null) {
            // Buying needs billing ready, no purchase token and a known yearly price; if billing
            // is not ready or the price is missing while no token exists, the click does nothing.
            if (!subscriptionManager.isBillingReady() || !TextUtils.isEmpty(subscriptionManager.getPurchaseToken()) || (TextUtils.isEmpty(subscriptionManager.getSkuPrice("yearly")))) {
                String purchasedSubscriptionId = subscriptionManager.getPurchaseToken();
                if (!(purchasedSubscriptionId == null || purchasedSubscriptionId.length() == 0)) {
                    SnackbarFactory.make(fragment.getActivity(), (ConstraintLayout) fragment.findCachedViewById(ViewIds.bottom_sheet_container),
                            R.string.subscription_purchased_already, 0).show();
                    ChoosePlanFragment.setSubscriptionPurchased(fragment, true);
                    ChoosePlanFragment.refreshPlanState(fragment);
                    return;
                }
                return;
            }
            // Recorded before the purchase flow starts, so a cancelled purchase still counts as a
            // selection.
            ChoosePlanFragment.getAnalytics(fragment).trackPlanSelected(PurchaseAnalytics.Plan.YEARLY);
            subscriptionManager.purchase("yearly");
        }
    }
}

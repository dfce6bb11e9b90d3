/*
 * On click, acts on the billing helper's purchase token and the value returned by getUsername.
 * When both are non-empty, it maps that value to a plan period. It then restores the purchase if
 * the period equals the fragment's default period, and otherwise starts a purchase for that
 * period. If either is empty, it shows a no-subscription snackbar on the fragment's root view. A
 * null billing helper makes the click do nothing.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.utils.SnackbarFactory;

import kotlin.jvm.internal.Intrinsics;

final class TrialPurchaseClickListener
        implements View.OnClickListener
{
    final TermiusTrialExpiredFragment fragment;

    TrialPurchaseClickListener(TermiusTrialExpiredFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        SubscriptionManager billingHelper = TermiusTrialExpiredFragment.getBillingHelper(fragment);
        if (billingHelper != null)
        {
            String purchaseToken = billingHelper.getPurchaseToken();
            String sku = billingHelper.getUsername();
            TermiusTrialExpiredFragment currentFragment = fragment;
            // The value must be non-null, or this check throws before the emptiness test below.
            Intrinsics.checkExpressionValueIsNotNull(sku, "sku");
            // The period is computed before the emptiness checks, so getPlanPeriod also receives
            // an empty value.
            String period = TermiusTrialExpiredFragment.getPlanPeriod(currentFragment, sku);
            if ((!TextUtils.isEmpty(purchaseToken)) && (!TextUtils.isEmpty(sku)))
            {
                if (Intrinsics.areEqual((Object)period, (Object)TermiusTrialExpiredFragment.getDefaultPeriod(fragment))) {
                    billingHelper.restorePurchase();
                } else {
                    billingHelper.purchase(period);
                }
            }
            else
            {
                View rootView = fragment.getView();
                // No snackbar is shown when the fragment has no view.
                if (rootView != null) {
                    SnackbarFactory.make(fragment.getActivity(), rootView, R.string.no_subscription_found_snackbar, -1).show();
                }
            }
        }
    }
}

/*
 * Handles the purchase button on TermiusTrialExpiredFragment. If billing is ready, no purchase
 * token exists and a yearly price is known, it marks yearly as pending and starts that purchase.
 * If a token already exists, it shows an already-purchased snackbar and switches the fragment into
 * restore mode. In every other case the click does nothing.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.utils.SnackbarFactory;

final class TrialExpiredPurchaseClickListener implements View.OnClickListener {
    final TermiusTrialExpiredFragment fragment;

    TrialExpiredPurchaseClickListener(TermiusTrialExpiredFragment termiusTrialExpiredFragment) {
        this.fragment = termiusTrialExpiredFragment;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionManager billingHelper = TermiusTrialExpiredFragment.getBillingHelper(this.fragment);
        // Without a billing helper the click has no effect.
        if (billingHelper != null) {
            if (billingHelper.isBillingReady()) {
                CharSequence purchaseToken = billingHelper.getPurchaseToken();
                // An empty token counts as no purchase, the same as null.
                if (purchaseToken == null || purchaseToken.length() == 0) {
                    CharSequence skuPrice = billingHelper.getSkuPrice("yearly");
                    if (skuPrice != null && skuPrice.length() != 0) {
                        // The pending plan id is stored before purchase is called.
                        TermiusTrialExpiredFragment.getViewModel(this.fragment).setPendingPlanId("yearly");
                        billingHelper.purchase("yearly");
                        return;
                    }
                }
            }
            // Reached when billing is not ready, when no yearly price is known, or when a token
            // exists. Only the last case shows anything.
            if (!TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
                SnackbarFactory.make(this.fragment.getActivity(), (ConstraintLayout) this.fragment._$_findCachedViewById(R.id.bottom_sheet_container), R.string.subscription_purchased_already, 0).show();
                // Restore mode is set before the restore layout is shown.
                TermiusTrialExpiredFragment.setRestoreMode(this.fragment, true);
                TermiusTrialExpiredFragment.showRestoreLayoutFrom(this.fragment);
            }
        }
    }
}

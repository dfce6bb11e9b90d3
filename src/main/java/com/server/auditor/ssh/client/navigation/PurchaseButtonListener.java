/*
 * Handles the purchase button. It starts a monthly purchase when billing is ready, no purchase
 * token exists and a monthly price is known. Otherwise it reports a subscription that is already
 * held.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.utils.SnackbarFactory;

final class PurchaseButtonListener implements View.OnClickListener {
	final ChoosePlanFragment fragment;

	PurchaseButtonListener(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View it) {
		SubscriptionManager subscriptionManager = ChoosePlanFragment.getSubscriptionManager(this.fragment);
		// Without a subscription manager the click does nothing.
		if (subscriptionManager != null) {
			boolean isEmpty;
			if (subscriptionManager.isBillingReady()) {
				CharSequence purchaseToken = subscriptionManager.getPurchaseToken();
				// A null or empty token means nothing has been bought yet.
				if (purchaseToken != null && purchaseToken.length() != 0) {
					isEmpty = false;
				} else {
					isEmpty = true;
				}

				if (isEmpty) {
					CharSequence monthlySku = subscriptionManager.getSkuPrice("monthly");
					// With no monthly price the purchase is skipped, and control falls through to
					// the token check below.
					if (monthlySku != null && monthlySku.length() != 0) {
						isEmpty = false;
					} else {
						isEmpty = true;
					}

					if (!isEmpty) {
						// The selected period is recorded before the purchase flow starts. The
						// return skips the already-purchased branch.
						ChoosePlanFragment.getViewModel(this.fragment).setSelectedPeriod("monthly");
						subscriptionManager.purchase("monthly");
						return;
					}
				}
			}

			// Reached when billing is not ready, a token exists, or no monthly price is known.
			// Only the token case reacts, so billing that is not ready with no token does nothing.
			if (!TextUtils.isEmpty(subscriptionManager.getPurchaseToken())) {
				SnackbarFactory.make(this.fragment.getActivity(),
						(ConstraintLayout)(this.fragment.findCachedView(ViewIds.bottom_sheet_container)),
						R.string.subscription_purchased_already, 0).show();
				ChoosePlanFragment.setSubscriptionPurchased(fragment, true);
				ChoosePlanFragment.showRestoreState(fragment);
			}
		}

	}
}

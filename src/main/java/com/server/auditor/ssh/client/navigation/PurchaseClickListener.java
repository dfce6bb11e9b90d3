/*
 * Handles a click for an existing subscription. It opens subscription management when the held
 * period equals the default period, buys the mapped period otherwise, and shows a snackbar when no
 * purchase is found.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.utils.SnackbarFactory;

import kotlin.jvm.internal.Intrinsics;

final class PurchaseClickListener implements View.OnClickListener {
	final ChoosePlanFragment fragment;

	PurchaseClickListener(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		SubscriptionManager subscriptionManager = ChoosePlanFragment.getSubscriptionManager(this.fragment);
		if (subscriptionManager != null) {
			String purchaseToken = subscriptionManager.getPurchaseToken();
			// The value from getUsername() is treated as the SKU, and the check below throws if it
			// is null.
			String skuDetails = subscriptionManager.getUsername();
			Intrinsics.checkExpressionValueIsNotNull(skuDetails, "sku");
			// Mapped before the emptiness test, so mapSkuToPeriod also receives an empty string.
			String mappedSku = ChoosePlanFragment.mapSkuToPeriod(this.fragment, skuDetails);
			if (!TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(skuDetails)) {
				if (Intrinsics.areEqual((Object) mappedSku, (Object) ChoosePlanFragment.getDefaultPeriod(this.fragment))) {
					subscriptionManager.manageSubscription();
				} else {
					subscriptionManager.purchase(mappedSku);
				}
			} else {
				View anchorView = this.fragment.getView();
				// No snackbar is shown when the fragment has no view to anchor it.
				if (anchorView != null) {
					SnackbarFactory.make(this.fragment.getActivity(), anchorView, R.string.no_subscription_found_snackbar, -1).show();
				}
			}
		}

	}
}

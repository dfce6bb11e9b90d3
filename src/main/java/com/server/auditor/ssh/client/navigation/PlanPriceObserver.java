/*
 * Updates the monthly price text whenever the observed suffix changes and skips null values.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class PlanPriceObserver implements Observer<String> {
	final ChoosePlanFragment fragment;

	PlanPriceObserver(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(String it) {
		if (it != null) {
			// Concatenates the monthly price and the value, so "5" and "/mo" give "5/mo". An unset
			// price gives "null/mo".
			String priceText = ChoosePlanFragment.getViewModel(this.fragment).getMonthlyPrice().getValue() + it;
			ChoosePlanFragment.setMonthlyPriceText(this.fragment, priceText);
		}
	}
}

/*
 * Updates the yearly price text from the observed suffix and skips null values.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class PeriodPriceObserver implements Observer<String> {
	final ChoosePlanFragment fragment;

	PeriodPriceObserver(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(String it) {
		if (it != null) {
			// Prefixes the monthly price: "5" and "/yr" give "5/yr". An unset monthly price gives
			// "null/yr".
			String priceText = ChoosePlanFragment.getViewModel(this.fragment).getMonthlyPrice().getValue() + it;
			ChoosePlanFragment.setYearlyPriceText(this.fragment, priceText);
		}
	}
}

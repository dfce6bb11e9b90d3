/*
 * Advances the choose-plan view model's page index by one on each click.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

final class IncrementClickListener implements View.OnClickListener {
	final ChoosePlanFragment fragment;

	IncrementClickListener(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View it) {
		Integer count = (Integer) ChoosePlanFragment.getViewModel(this.fragment).getPageIndex().getValue();
		// A null index, meaning none has been set yet, becomes 0 rather than 1. Otherwise 2
		// becomes 3, and no upper bound is checked here.
		if (count != null) {
			ChoosePlanFragment.getViewModel(this.fragment).getPageIndex().setValue(Integer.valueOf(count + 1));
		} else {
			ChoosePlanFragment.getViewModel(this.fragment).getPageIndex().setValue(Integer.valueOf(0));
		}
	}
}

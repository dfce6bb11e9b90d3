/*
 * Writes the yearly billing footer from the observed string, formatted together with the view
 * model's monthly price.
 */
package com.server.auditor.ssh.client.navigation;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

final class YearlyFooterObserver implements Observer<String> {
	final ChoosePlanFragment fragment;

	YearlyFooterObserver(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(String it) {
		// Null updates leave the footer as it is.
		if (it != null) {
			TextView footerView = (AppCompatTextView)(this.fragment.findCachedView(ViewIds.bill_yearly_footer));
			// Throws if the footer view is missing, for example when the fragment has no view.
			Intrinsics.checkExpressionValueIsNotNull(footerView, "bill_yearly_footer");
			ChoosePlanFragment target = this.fragment;
			// The first argument is the current monthly price and the second is the observed
			// value.
			Object[] formatArgs = new Object[2];
			formatArgs[0] = ChoosePlanFragment.getViewModel(target).getMonthlyPrice().getValue();
			formatArgs[1] = it;
			footerView.setText((CharSequence)(target.getString(
					R.string.choose_plans_yearly_footer,formatArgs
			)));
		}
	}
}

/*
 * Writes the monthly billing footer whenever the observed string changes, formatting it with the
 * view model's monthly price.
 */
package com.server.auditor.ssh.client.navigation;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

final class MonthlyFooterObserver implements Observer<String> {
	final ChoosePlanFragment fragment;

	MonthlyFooterObserver(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(String it) {
		// Null updates leave the footer untouched.
		if (it != null) {
			TextView footerView = (AppCompatTextView)(this.fragment.findCachedView(ViewIds.bill_monthly_footer));
			// Throws if the footer view cannot be found, for example when the fragment has no
			// view.
			Intrinsics.checkExpressionValueIsNotNull(footerView, "bill_monthly_footer");
			// The format receives the current monthly price first and the observed value second.
			CharSequence footerText = this.fragment.getString(R.string.choose_plans_yearly_footer,
					new Object[]{ChoosePlanFragment.getViewModel(this.fragment).getMonthlyPrice().getValue(), it});

			footerView.setText(footerText);
		}
	}
}

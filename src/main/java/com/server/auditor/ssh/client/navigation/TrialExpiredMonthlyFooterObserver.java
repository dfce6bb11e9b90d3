/*
 * Observer that fills the monthly-billing footer from a format string resource. The view model's
 * current monthly price is the first argument and the emitted price is the second. Null emissions
 * are ignored and leave the previous footer text in place.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

final class TrialExpiredMonthlyFooterObserver
        implements Observer<String>
{
    final TermiusTrialExpiredFragment fragment;

    TrialExpiredMonthlyFooterObserver(TermiusTrialExpiredFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(String price)
    {
        if (price != null)
        {
            AppCompatTextView footerView = (AppCompatTextView)fragment.findCachedView(ViewIds.bill_monthly_footer);
            Intrinsics.checkExpressionValueIsNotNull(footerView, "bill_monthly_footer");
            TermiusTrialExpiredFragment currentFragment = fragment;
            // The monthly price is read at this moment, not observed, so the footer refreshes only
            // when this observer fires.
            footerView.setText(currentFragment.getString(R.string.choose_plans_yearly_footer, new Object[] { TermiusTrialExpiredFragment.getViewModel(currentFragment).getMonthlyPrice().getValue(), price }));
        }
    }
}

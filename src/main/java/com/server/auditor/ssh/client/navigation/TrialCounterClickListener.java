/*
 * Advances the view model's page index by one on each click, and starts at 0 when no index is set.
 * For example, null becomes 0 and then 0 becomes 1. No upper bound is applied here.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

final class TrialCounterClickListener
        implements View.OnClickListener
{
    final TermiusTrialExpiredFragment fragment;

    TrialCounterClickListener(TermiusTrialExpiredFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Integer pageIndex = (Integer)TermiusTrialExpiredFragment.getViewModel(fragment).getPageIndex().getValue();
        if (pageIndex != null) {
            TermiusTrialExpiredFragment.getViewModel(fragment).getPageIndex().setValue(Integer.valueOf(pageIndex.intValue() + 1));
        } else {
            TermiusTrialExpiredFragment.getViewModel(fragment).getPageIndex().setValue(Integer.valueOf(0));
        }
    }
}

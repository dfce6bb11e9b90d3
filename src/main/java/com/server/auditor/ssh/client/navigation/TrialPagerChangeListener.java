/*
 * Pager listener for the trial-expired plans. While scrolling, it selects the nearest page in the
 * fragment. The first time the last page is selected, it marks the price loaded, logs the position
 * and page count, and tracks the event in analytics.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class TrialPagerChangeListener implements ViewPager.OnPageChangeListener {
    final TermiusTrialExpiredFragment fragment;
    final TermiusTrialExpiredFragment.PlansPagerAdapter pageCounter;

    TrialPagerChangeListener(TermiusTrialExpiredFragment.PlansPagerAdapter adapter, TermiusTrialExpiredFragment fragment) {
        this.pageCounter = adapter;
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Adding 0.5 before truncating rounds to the closer page. Position 1 with offset 0.6 gives
        // 2.1, so page 2 is selected; with offset 0.4 it gives 1.9, so page 1.
        TermiusTrialExpiredFragment.selectPageFrom(this.fragment, (int) ((((float) position) + positionOffset) + 0.5f));
    }

    @Override
    public void onPageSelected(int position) {
        if (position == this.pageCounter.getCount() - 1 && !TermiusTrialExpiredFragment.isPriceLoaded(this.fragment)) {
            // The flag is set before logging, so coming back to the last page later does nothing
            // more.
            TermiusTrialExpiredFragment.setPriceLoaded(this.fragment, true);
            Object[] args = new Object[2];
            args[0] = Integer.valueOf(position);
            ChoosePlansViewPager view_pager = (ChoosePlansViewPager) this.fragment._$_findCachedViewById(ViewIds.view_pager);
            androidx.viewpager.widget.PagerAdapter pagerAdapter = view_pager.getAdapter();
            if (pagerAdapter != null) {
                args[1] = Integer.valueOf(pagerAdapter.getCount());
                // Timber fills the two %s slots with the position and the adapter's page count.
                timber.log.Timber.d("--- onPageSelected: %s count: %s", args);
                AnalyticsTracker.getInstance().trackLastPlanPageSelected();
                return;
            }
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
    }
}

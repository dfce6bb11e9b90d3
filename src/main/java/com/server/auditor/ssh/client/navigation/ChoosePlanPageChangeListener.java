/*
 * Follows swipes through the plan pager for ChoosePlanFragment. While scrolling, it keeps the
 * fragment's selected page at the nearest page. The first time the last page is selected while
 * tabs are disabled, it enables tabs, logs the event and records an all-plans-viewed analytics
 * event.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import timber.log.Timber;

public final class ChoosePlanPageChangeListener implements ViewPager.OnPageChangeListener {
    final ChoosePlanFragment fragment;
    final ChoosePlanFragment.ChoosePlanPagerAdapter slideCallbacks;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    ChoosePlanPageChangeListener(ChoosePlanFragment.ChoosePlanPagerAdapter choosePlanPagerAdapter, ChoosePlanFragment choosePlanFragment) {
        this.slideCallbacks = choosePlanPagerAdapter;
        this.fragment = choosePlanFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Adding 0.5 and then truncating rounds to the nearest page. For example, position 1 with
        // offset 0.6 gives (int) 2.1 = 2, and offset 0.4 gives (int) 1.9 = 1.
        ChoosePlanFragment.selectPage(this.fragment, (int) ((((float) position) + positionOffset) + 0.5f));
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are enabled here, so later visits to the last page skip the log and the analytics
        // event.
        if (position == this.slideCallbacks.getCount() - 1 && !ChoosePlanFragment.isTabsEnabled(this.fragment)) {
            ChoosePlanFragment.setTabsEnabled(this.fragment, true);
            Timber.d("--- onPageSelected: %s count: %s", new Object[]{Integer.valueOf(position), ((ChoosePlansViewPager) this.fragment._$_findCachedViewById(R.id.view_pager)).getAdapter().getCount()});
            AnalyticsTracker.getInstance().trackAllPlansViewed();
        }
    }
}

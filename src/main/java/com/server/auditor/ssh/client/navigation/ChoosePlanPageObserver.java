/*
 * Reacts to page-index changes for ChoosePlanFragment by stepping the pager back. From any page
 * after the first, it moves one page left. On the first page during a first run, it jumps to page
 * 1. Otherwise it stores a trial-promo-shown flag in preferences and finishes the host activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

import kotlin.jvm.internal.Intrinsics;

final class ChoosePlanPageObserver implements Observer<Integer> {
    final ChoosePlanFragment fragment;

    ChoosePlanPageObserver(ChoosePlanFragment choosePlanFragment) {
        this.fragment = choosePlanFragment;
    }

    @Override
    public final void onChanged(Integer value) {
        // Only the arrival of a non-null value matters. The number itself is never read, and null
        // values are ignored.
        if (value != null) {
            if (ChoosePlanFragment.getCurrentPage(this.fragment) > 0) {
                ChoosePlansViewPager choosePlansViewPager = (ChoosePlansViewPager) this.fragment._$_findCachedViewById(R.id.view_pager);
                Intrinsics.checkExpressionValueIsNotNull(choosePlansViewPager, "view_pager");
                // For example, current page 2 sets item 1, and current page 1 sets item 0.
                choosePlansViewPager.setCurrentItem(ChoosePlanFragment.getCurrentPage(this.fragment) - 1);
            } else if (ChoosePlanFragment.getViewModel(this.fragment).isFirstRun()) {
                ChoosePlansViewPager choosePlansViewPager2 = (ChoosePlansViewPager) this.fragment._$_findCachedViewById(R.id.view_pager);
                Intrinsics.checkExpressionValueIsNotNull(choosePlansViewPager2, "view_pager");
                // The current page is 0 here, so a first run moves forward to page 1 instead of
                // closing the screen.
                choosePlansViewPager2.setCurrentItem(1);
            } else {
                TermiusStorage instance = TermiusStorage.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "TermiusStorage.getInstance()");
                SharedPreferences preferences = instance.getPreferences();
                Intrinsics.checkExpressionValueIsNotNull(preferences, "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
                SharedPreferences.Editor edit = preferences.edit();
                Intrinsics.checkExpressionValueIsNotNull(edit, "editor");
                edit.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the flag is set before the activity finishes.
                edit.apply();
                Activity activity = this.fragment.getActivity();
                // getActivity returns null once the fragment is detached, and in that case only
                // the flag is saved.
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}

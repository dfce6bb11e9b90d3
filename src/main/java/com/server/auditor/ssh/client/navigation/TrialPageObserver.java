/*
 * Reacts to page-index changes on the trial-expired screen. It steps the plans pager back one
 * page, jumps to page 1 on a first run, or records that the promo was shown and closes the
 * activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusStorage;

final class TrialPageObserver implements androidx.lifecycle.Observer<Integer> {
    final TermiusTrialExpiredFragment fragment;

    TrialPageObserver(TermiusTrialExpiredFragment termiusTrialExpiredFragment) {
        this.fragment = termiusTrialExpiredFragment;
    }

    @Override
    public final void onChanged(Integer index) {
        // The emitted index is only checked for null. The branch taken depends on the fragment's
        // current page and the view model's first-run flag.
        if (index != null) {
            if (TermiusTrialExpiredFragment.getCurrentPage(this.fragment) > 0) {
                ChoosePlansViewPager view_pager = (ChoosePlansViewPager) this.fragment._$_findCachedViewById(ViewIds.view_pager);
                // From page 2, for example, this moves the pager to page 1.
                view_pager.setCurrentItem(TermiusTrialExpiredFragment.getCurrentPage(this.fragment) - 1);
            } else if (TermiusTrialExpiredFragment.getViewModel(this.fragment).isFirstRun()) {
                ChoosePlansViewPager view_pager2 = (ChoosePlansViewPager) this.fragment._$_findCachedViewById(ViewIds.view_pager);
                view_pager2.setCurrentItem(1);
            } else {
                TermiusStorage storage = TermiusStorage.getInstance();
                SharedPreferences.Editor editor = storage.getPreferences().edit();
                // apply saves the flag asynchronously. A null activity skips only the finish,
                // never the saved flag.
                editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
                editor.apply();
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}

/*
 * Observer that sets the fragment's yearly price text to the view model's current monthly price
 * value followed by the emitted string.
 */
package com.server.auditor.ssh.client.navigation;

final class TrialExpiredSubtitleObserver implements androidx.lifecycle.Observer<String> {
    final TermiusTrialExpiredFragment fragment;

    TrialExpiredSubtitleObserver(TermiusTrialExpiredFragment termiusTrialExpiredFragment) {
        this.fragment = termiusTrialExpiredFragment;
    }

    @Override
    public final void onChanged(String yearlyPrice) {
        // A null emission is ignored, so the previous text stays.
        if (yearlyPrice != null) {
            TermiusTrialExpiredFragment.setYearlyPriceFrom(this.fragment, ((String) TermiusTrialExpiredFragment.getViewModel(this.fragment).getMonthlyPrice().getValue()) + yearlyPrice);
        }
    }
}

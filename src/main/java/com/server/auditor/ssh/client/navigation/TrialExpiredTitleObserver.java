/*
 * Observer that sets the fragment's monthly price text to the view model's current monthly price
 * value with the emitted string appended.
 */
package com.server.auditor.ssh.client.navigation;

final class TrialExpiredTitleObserver implements androidx.lifecycle.Observer<String> {
    final TermiusTrialExpiredFragment fragment;

    TrialExpiredTitleObserver(TermiusTrialExpiredFragment termiusTrialExpiredFragment) {
        this.fragment = termiusTrialExpiredFragment;
    }

    @Override
    public final void onChanged(String monthlyPrice) {
        // A null emission is ignored, so the previous text stays.
        if (monthlyPrice != null) {
            TermiusTrialExpiredFragment.setMonthlyPriceFrom(this.fragment, ((String) TermiusTrialExpiredFragment.getViewModel(this.fragment).getMonthlyPrice().getValue()) + monthlyPrice);
        }
    }
}

/*
 * View model for the trial promo pages. It holds the current page index and the selected plan,
 * both returned as the MutableLiveData itself so callers can observe and write them.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.billing.SubscriptionManager;

public class TrialPromoViewModel extends ViewModel {
    private MutableLiveData<Integer> pageIndex = new MutableLiveData<>();
    private MutableLiveData<SubscriptionManager> selectedPlan = new MutableLiveData<>();

    public TrialPromoViewModel() {
        resetState();
    }

    /**
     * Called only from the constructor: the page index starts at 0 and no plan is selected.
     */
    private void resetState() {
        this.pageIndex.setValue(Integer.valueOf(0));
        this.selectedPlan.setValue((SubscriptionManager) null);
    }

    public MutableLiveData<SubscriptionManager> getSelectedPlan() {
        return this.selectedPlan;
    }

    public MutableLiveData<Integer> getPageIndex() {
        return this.pageIndex;
    }
}

package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.E;
import androidx.lifecycle.s;

import com.server.auditor.ssh.client.billing.SubscriptionManager;

public class TrialPromoViewModel extends E {
    private s<Integer> pageIndex = new s<>();
    private s<SubscriptionManager> selectedPlan = new s<>();

    public TrialPromoViewModel() {
        // Initial state is page index 0 and a null selected plan, so readers must handle having no
        // plan.
        resetState();
    }

    private void resetState() {
        this.pageIndex.b(Integer.valueOf(0));
        this.selectedPlan.b((SubscriptionManager) null);
    }

    public s<SubscriptionManager> getSelectedPlan() {
        return this.selectedPlan;
    }

    public s<Integer> getPageIndex() {
        return this.pageIndex;
    }
}

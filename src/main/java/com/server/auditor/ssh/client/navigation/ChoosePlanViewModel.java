/*
 * Holds plan-selection state for the plan screens in a ViewModel, so it outlives configuration
 * changes. LiveData fields carry the page index, billing helper, prices, trial text, button text
 * and error text to observers. Plain fields keep the first-run flag, the selected period and the
 * pending plan id.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.billing.SubscriptionManager;

import kotlin.jvm.internal.Intrinsics;

public final class ChoosePlanViewModel extends ViewModel {
    /**
     * Nullable, unlike selectedPeriod; it is set just before a purchase call.
     */
    private String pendingPlanId;
    /**
     * ChoosePlanPageObserver treats each non-null value posted here as a request to step the pager
     * back.
     */
    private final MutableLiveData<Integer> pageIndex = new MutableLiveData<>();
    private MutableLiveData<SubscriptionManager> purchaseInfo = new MutableLiveData<>();

    private final MutableLiveData<String> trialText = new MutableLiveData<>();

    private final MutableLiveData<String> buttonText = new MutableLiveData<>();
    /**
     * Starts true. ChoosePlanPageObserver reads it on the first page to choose between jumping to
     * page 1 and closing the screen.
     */
    private boolean isFirstRun = true;

    private final MutableLiveData<String> errorText = new MutableLiveData<>();

    /**
     * Starts as an empty string rather than null, and the setter rejects null.
     */
    private String selectedPeriod = "";

    private final MutableLiveData<String> monthlyPrice = new MutableLiveData<>();

    private final MutableLiveData<String> yearlyPrice = new MutableLiveData<>();

    public final void setFirstRun(boolean z) {
        this.isFirstRun = z;
    }

    public final void setSelectedPeriod(String str) {
        // The Kotlin check throws on null, naming the argument "<set-?>" in its message.
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.selectedPeriod = str;
    }

    public final void setPendingPlanId(String str) {
        this.pendingPlanId = str;
    }

    public final MutableLiveData<Integer> getPageIndex() {
        return this.pageIndex;
    }

    public final MutableLiveData<SubscriptionManager> getPurchaseInfo() {
        return this.purchaseInfo;
    }

    public final String getSelectedPeriod() {
        return this.selectedPeriod;
    }

    public final MutableLiveData<String> getMonthlyPrice() {
        return this.monthlyPrice;
    }

    public final MutableLiveData<String> getYearlyPrice() {
        return this.yearlyPrice;
    }

    public final MutableLiveData<String> getButtonText() {
        return this.buttonText;
    }

    public final boolean isFirstRun() {
        return this.isFirstRun;
    }

    public final MutableLiveData<String> getErrorText() {
        return this.errorText;
    }

    public final MutableLiveData<String> getTrialText() {
        return this.trialText;
    }
}

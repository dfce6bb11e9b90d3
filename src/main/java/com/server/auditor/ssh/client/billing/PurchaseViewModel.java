package com.server.auditor.ssh.client.billing;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Set true once a purchase is made while signed out, so the screen can wait for registration.
 */
public final class PurchaseViewModel extends ViewModel {
    private final MutableLiveData<Boolean> purchaseState = new MutableLiveData<>();

    private final MutableLiveData<Boolean> upgradeRequested = new MutableLiveData<>();

    /** Set true when the store asks the user to upgrade the plan. */
    public MutableLiveData<Boolean> getUpgradeRequested() {
        return upgradeRequested;
    }

    public MutableLiveData<Boolean> getPurchaseState() {
        return purchaseState;
    }

    /** The same purchase flag, as the store sets it when a purchase went through. */
    public MutableLiveData<Boolean> getPurchaseCompleted() {
        return purchaseState;
    }
}

package com.server.auditor.ssh.client.billing;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Set true once a purchase is made while signed out, so the screen can wait for registration.
 */
public final class PurchaseViewModel extends ViewModel {
    private final MutableLiveData<Boolean> purchaseState = new MutableLiveData<>();

    public MutableLiveData<Boolean> getPurchaseState() {
        return purchaseState;
    }
}

// A replacement for Google Play billing, whose client is not served; written from its callers.
package com.server.auditor.ssh.client.billing;

import android.content.Intent;

/**
 * A store that is never connected: nothing is bought or owned, so every answer is unpaid (no
 * token, no plan) and a purchase cannot start here.
 */
public final class UnpaidBillingService implements BillingService {
    private BillingListener listener;

    @Override
    public String getPrice(String plan) {
        return "";
    }

    @Override
    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getSelectedSku() {
        return "";
    }

    @Override
    public void launchBillingFlow(String plan) {
    }

    /** The price the app shows while the store has given none. */
    @Override
    public PlanPrice getPriceInfo(String plan) {
        return new PlanPrice("USD", 59.88f, "");
    }

    @Override
    public boolean isSubscribed() {
        return false;
    }

    @Override
    public void onDestroy() {
        listener = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getToken() {
        return "";
    }
}

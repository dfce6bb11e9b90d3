/*
 * Observer that pushes each emitted price string into the plan fragment through the static
 * setPriceText.
 */
package com.server.auditor.ssh.client.navigation;

final class PriceObserver<T> implements androidx.lifecycle.Observer<String> {
    final PremiumPricePlanFragment host;

    PriceObserver(PremiumPricePlanFragment premiumPricePlanFragment) {
        this.host = premiumPricePlanFragment;
    }

    @Override
    public final void onChanged(String price) {
        PremiumPricePlanFragment premiumPricePlanFragment = this.host;
        // A null emission shows "4.99" instead of leaving the price blank.
        if (price == null) {
            price = "4.99";
        }
        PremiumPricePlanFragment.setPriceText(premiumPricePlanFragment, price);
    }
}

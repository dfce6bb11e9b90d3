/*
 * Observer that passes each emitted price string to the fragment's static setPriceText, which
 * splits it into a major and a minor part. A null emission is shown as 4.99.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class PremiumPriceObserver<T>
        implements Observer<String>
{
    final PremiumPricePlanNewDesignFragment fragment;

    PremiumPriceObserver(PremiumPricePlanNewDesignFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(String price)
    {
        PremiumPricePlanNewDesignFragment target = fragment;
        String value = price;
        if (price == null) {
            value = "4.99";
        }
        PremiumPricePlanNewDesignFragment.setPriceText(target, value);
    }
}

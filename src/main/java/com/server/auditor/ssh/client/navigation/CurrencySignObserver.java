/*
 * LiveData observer that writes each emitted currency sign into the plan fragment's currency_sign
 * view.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.ViewIds;

final class CurrencySignObserver<T> implements androidx.lifecycle.Observer<String> {
    final PremiumPricePlanFragment host;

    CurrencySignObserver(PremiumPricePlanFragment premiumPricePlanFragment) {
        this.host = premiumPricePlanFragment;
    }

    @Override
    public final void onChanged(String currencySign) {
        AppCompatTextView currency_sign = (AppCompatTextView) this.host.findCachedViewById(ViewIds.currency_sign);
        // A null emission shows "$" instead of clearing the view.
        if (currencySign == null) {
            currencySign = "$";
        }
        currency_sign.setText(currencySign);
    }
}

/*
 * Keeps the currency sign at half the size of the price text. After every text change it resizes
 * currency_sign from premium_adv_price's current text size.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.ViewIds;

public final class PremiumPriceSizeWatcher implements TextWatcher {
    final PremiumPricePlanFragment host;

    PremiumPriceSizeWatcher(PremiumPricePlanFragment premiumPricePlanFragment) {
        this.host = premiumPricePlanFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        AppCompatTextView appCompatTextView = (AppCompatTextView) this.host.findCachedViewById(ViewIds.currency_sign);
        AppCompatTextView appCompatTextView2 = (AppCompatTextView) this.host.findCachedViewById(ViewIds.premium_adv_price);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, and getTextSize returns pixels, so a 48 px price
        // gives a 24 px sign without scaling for density again.
        appCompatTextView.setTextSize(0, appCompatTextView2.getTextSize() / ((float) 2));
    }

    /**
     * Only afterTextChanged acts; this method and onTextChanged exist only to satisfy TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

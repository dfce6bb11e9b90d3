/*
 * Text watcher for the new-design price view: after each change to the price text, it resizes the
 * currency sign view from the price view's current size. The before-change and on-change callbacks
 * do nothing.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class PremiumPriceTextWatcher
        implements TextWatcher
{
    final PremiumPricePlanNewDesignFragment fragment;

    PremiumPriceTextWatcher(PremiumPricePlanNewDesignFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        AppCompatTextView signView = (AppCompatTextView)fragment.findCachedViewById(ViewIds.currency_sign);
        AppCompatTextView priceView = (AppCompatTextView)fragment.findCachedViewById(ViewIds.premium_adv_price);
        // setTextSize below uses unit 0, which is pixels, matching getTextSize, which reports
        // pixels. For example, a 48 px price gives a 24 px sign.
        Intrinsics.checkExpressionValueIsNotNull(priceView, "premium_adv_price");
        // Keep the currency sign at half the size of the price
        signView.setTextSize(0, priceView.getTextSize() / 2.0F);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
}

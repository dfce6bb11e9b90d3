/*
 * Observer that writes each emitted currency sign into the fragment's currency sign view, and
 * shows a dollar sign when the emitted value is null.
 */
package com.server.auditor.ssh.client.navigation;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

final class CurrencySignObserver2<T>
        implements Observer<String>
{
    final PremiumPricePlanNewDesignFragment fragment;

    CurrencySignObserver2(PremiumPricePlanNewDesignFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(String sign)
    {
        TextView signView = (AppCompatTextView)fragment.findCachedViewById(ViewIds.currency_sign);
        // Throws if the cached lookup returned null, which happens when the fragment has no view.
        Intrinsics.checkExpressionValueIsNotNull(signView, "currency_sign");
        signView.setText(sign == null ? "$" : sign);
    }
}

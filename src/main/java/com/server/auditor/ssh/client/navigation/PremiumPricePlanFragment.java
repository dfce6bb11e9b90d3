/*
 * Shows the premium plan price with its trailing part after the last non-digit drawn at half size.
 * onCreateView fetches ChoosePlanViewModel scoped to the activity, so it is shared with anything
 * else that asks that activity for it, and then inflates the layout. onViewCreated attaches a text
 * watcher to the price view and subscribes to the view model's error text and monthly price. Views
 * are found through a per-fragment id cache that onDestroyView empties. setPriceText is the static
 * way in to the private formatter.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PremiumPricePlanFragment
        extends Fragment
{
    /**
     * Set only in onCreateView, and only when the fragment has an activity. observeViewModel
     * throws if it is still null.
     */
    private ChoosePlanViewModel viewModel;
    /**
     * Maps a view id to its view. It is created on the first lookup and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view for an id, or finds it under the root view and caches it. When the
     * fragment has no view, it returns null and caches nothing. A null result from findViewById is
     * stored too, but a null entry counts as a miss, so the next call searches again.
     */
    public View findCachedViewById(int id)
    {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cachedView = (View)viewCache.get(Integer.valueOf(id));
        View view = cachedView;
        if (cachedView == null)
        {
            View rootView = getView();
            view = null;
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViewCache()
    {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView()
    {
        // The superclass runs first. Clearing the cache afterwards drops references to the
        // destroyed views, so a recreated view is looked up afresh.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // getActivity is null when the fragment is not attached, and the view model then stays
        // unset.
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ViewModel model = ViewModelProviders.of(activity).get(ChoosePlanViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(it\u2026redViewModel::class.java)");
            viewModel = ((ChoosePlanViewModel)model);
        }
        return inflater.inflate(R.layout.premium_price_plan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView priceView = (AppCompatTextView)findCachedViewById(ViewIds.premium_adv_price);
        priceView.addTextChangedListener(new PremiumPriceSizeWatcher(this));
        observeViewModel();
    }

    /**
     * Static wrapper that lets code holding the fragment reach the private formatter.
     */
    public static final void setPriceText(PremiumPricePlanFragment fragment, String price)
    {
        fragment.formatPriceText(price);
    }

    private final void formatPriceText(String price)
    {
        // Example: for "4.99" the scan stops at the dot, index 1, so the span covers ".99"
        // (indices 1 to 4) at half size and "4" keeps full size. For "499" the scan runs past the
        // start, no span is set, and the whole text keeps full size.
        SpannableStringBuilder builder = new SpannableStringBuilder(price);
        CharSequence sequence = builder.toString();
        Intrinsics.checkExpressionValueIsNotNull(sequence, "bi.toString()");
        // Index of the last non-digit character (the decimal separator), or -1 if there is none
        int i = sequence.length() - 1;
        while (true)
        {
            // Running off the start means every character is a digit.
            if (i < 0)
            {
                i = -1;
                break;
            }
            if (!Character.isDigit(sequence.charAt(i))) {
                break;
            }
            i--;
        }
        // With no non-digit there is nothing to shrink, so the text is set without a span.
        if (i != -1) {
            builder.setSpan(new RelativeSizeSpan(0.5F), i, builder.length(), 33);
        }
        ((AppCompatTextView)findCachedViewById(ViewIds.premium_adv_price))
                .setText(builder, TextView.BufferType.SPANNABLE);
    }

    private final void observeViewModel()
    {
        // Kotlin lateinit check: it throws UninitializedPropertyAccessException when onCreateView
        // ran without an activity. The throw null is never reached.
        ChoosePlanViewModel model = viewModel;
        if (model == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // Error text changes go to PriceObserver and monthly price changes go to
        // CurrencySignObserver. Both are bound to this fragment as lifecycle owner.
        model.getErrorText().observe(this, new PriceObserver(this));
        ChoosePlanViewModel currentModel = viewModel;
        if (currentModel == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        currentModel.getMonthlyPrice().observe(this, new CurrencySignObserver(this));
    }
}

/*
 * Shows the premium plan price split across two text views, next to a currency sign. One view
 * holds the text up to and including the last non-digit, the other holds the trailing digits.
 * onCreateView takes ChoosePlanViewModel scoped to the activity and inflates the layout.
 * onViewCreated adds a watcher that resizes the sign whenever the price text changes, then
 * subscribes: error text feeds PremiumPriceObserver, which calls setPriceText, and monthly price
 * feeds CurrencySignObserver2, which fills the sign. Views come from an id cache that
 * onDestroyView empties.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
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

public final class PremiumPricePlanNewDesignFragment
        extends Fragment
{
    /**
     * Set only in onCreateView, and only when an activity is attached. observeViewModel throws if
     * it is still null.
     */
    private ChoosePlanViewModel viewModel;
    private HashMap viewCache;

    /**
     * Lazily creates the cache and returns the cached view or the one found under the root view.
     * It returns null and caches nothing when there is no view. A cached null is treated as a
     * miss, so the next call searches again.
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
        // The cache is cleared after the superclass has destroyed the view, so later lookups find
        // views of the new hierarchy and not stale ones.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // If the fragment is not attached, getActivity is null and the view model stays unset.
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ViewModel model = ViewModelProviders.of(activity).get(ChoosePlanViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(it\u2026redViewModel::class.java)");
            viewModel = ((ChoosePlanViewModel)model);
        }
        return inflater.inflate(R.layout.premium_price_plan_new_design_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView priceView = (AppCompatTextView)findCachedViewById(ViewIds.premium_adv_price);
        priceView.addTextChangedListener(new PremiumPriceTextWatcher(this));
        observeViewModel();
    }

    /**
     * Static wrapper that lets PremiumPriceObserver reach the private formatter.
     */
    public static final void setPriceText(PremiumPricePlanNewDesignFragment fragment, String price)
    {
        fragment.formatPriceText(price);
    }

    private final void formatPriceText(String price)
    {
        // Example: for "4.99" the scan stops at the dot, index 1. The increment below makes it 2,
        // so the major view gets "4." and the minor view gets "99". For "499" the scan ends at -1,
        // the increment makes it 0, and the major view is empty while the minor view holds "499".
        StringBuilder builder = new StringBuilder(price);
        CharSequence sequence = builder.toString();
        Intrinsics.checkExpressionValueIsNotNull(sequence, "bi.toString()");
        // Index of the last non-digit character (the decimal separator), or -1 if there is none
        int i = sequence.length() - 1;
        while (true)
        {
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
        // Both price views must exist, or the not-null checks throw.
        TextView majorView = (AppCompatTextView)findCachedViewById(ViewIds.premium_adv_price);
        Intrinsics.checkExpressionValueIsNotNull(majorView, "premium_adv_price");
        // Moves the split point past the separator so the separator stays in the major part. A
        // result of -1 becomes 0.
        i++;
        majorView.setText(builder.substring(0, i));
        TextView minorView = (AppCompatTextView)findCachedViewById(ViewIds.premium_adv_price_minor);
        Intrinsics.checkExpressionValueIsNotNull(minorView, "premium_adv_price_minor");
        minorView.setText(builder.substring(i, builder.length()));
    }

    private final void observeViewModel()
    {
        // Kotlin lateinit check: it throws UninitializedPropertyAccessException when no view model
        // was set. The throw null after it is never reached.
        ChoosePlanViewModel model = viewModel;
        if (model == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        model.getErrorText().observe(this, new PremiumPriceObserver(this));
        // viewModel is read again for the second subscription and gets the same check.
        ChoosePlanViewModel currentModel = viewModel;
        if (currentModel == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        currentModel.getMonthlyPrice().observe(this, new CurrencySignObserver2(this));
    }
}

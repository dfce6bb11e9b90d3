/*
 * Shows the basic price plan screen as a fragment. onCreateView inflates
 * basic_price_plan_new_design_fragment without attaching it to the container. onDestroyView
 * empties the view cache map so that cached view lookups do not outlast the destroyed view.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class BasicPricePlanFragment2 extends Fragment {
    /**
     * Stays null until something fills it, so clearViewCache checks for null before clearing.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Passing false leaves attaching the view to the container for the fragment manager to do.
        return layoutInflater.inflate(R.layout.basic_price_plan_new_design_fragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}

/*
 * Shows a fixed plan layout with no view model or listeners. onCreateView inflates the layout
 * without attaching it to the container, because the fragment manager adds the returned view
 * itself. onDestroyView lets the superclass tear the view down first and then empties the view
 * cache.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BasicPricePlanFragment
        extends Fragment
{
    /**
     * Maps a view id to its view. Nothing shown here fills it, so clearing it has an effect only
     * if another caller populates it.
     */
    private HashMap viewCache;

    public void clearViewCache()
    {
        HashMap cache = viewCache;
        // Does nothing when the map was never created.
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.basic_price_plan_fragment, container, false);
    }
}

/*
 * Fragment that only shows the team price plan layout, inflated without attaching it to the
 * container, and empties its view map when its view is destroyed.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public final class TeamPricePlanFragment2 extends Fragment {

    private HashMap views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int i = 7 << 0;
        return inflater.inflate(R.layout.team_price_plan_new_design_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }


    public void clearViews() {
        HashMap hashMap = this.views;
        // The map may be null, in which case there is nothing to clear.
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}

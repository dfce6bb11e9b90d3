/*
 * Fragment that only inflates the team price plan layout. Its view cache is cleared when the view
 * is destroyed.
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

public final class TeamPricePlanFragment extends Fragment  {
	private HashMap viewCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(inflater, "inflater");
		super.onCreateView(inflater, parent, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.team_price_plan_fragment, parent,
				false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

	/**
	 * Does nothing when the cache was never created.
	 */
	public void clearViewCache() {
		if (this.viewCache != null) {
			this.viewCache.clear();
		}
	}

}

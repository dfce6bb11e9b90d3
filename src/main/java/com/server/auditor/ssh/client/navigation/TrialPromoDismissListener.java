/*
 * Records that the trial promo was shown, then finishes the hosting activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.server.auditor.ssh.client.app.TermiusStorage;

import kotlin.jvm.internal.Intrinsics;

final class TrialPromoDismissListener implements View.OnClickListener {
	final ChoosePlanFragment fragment;

	TrialPromoDismissListener(ChoosePlanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View it) {
		TermiusStorage storage = TermiusStorage.getInstance();
		Intrinsics.checkExpressionValueIsNotNull(storage, "TermiusStorage.getInstance()");
		SharedPreferences preferences = storage.getPreferences();
		Intrinsics.checkExpressionValueIsNotNull(preferences, "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
		SharedPreferences.Editor editor = preferences.edit();
		Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
		// Written to the storage's preferences under IS_TRIAL_PROMO_SHOWED, so any later read of
		// that key sees true.
		editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so finishing right after still leaves the flag visible in this process.
		editor.apply();
		Activity activity = this.fragment.getActivity();
		// If the fragment is detached, the activity is not finished, but the flag is still saved.
		if (activity != null) {
			activity.finish();
		}
	}
}

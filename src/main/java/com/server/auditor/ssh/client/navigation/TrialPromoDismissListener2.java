/*
 * On click, records in the app's shared preferences that the trial promo has been shown, then
 * finishes the hosting activity if there is one. apply updates the in-memory preferences at once
 * and writes to disk in the background, so the flag can be read immediately even if the disk write
 * finishes after the activity closes.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.server.auditor.ssh.client.app.TermiusStorage;

import kotlin.jvm.internal.Intrinsics;

final class TrialPromoDismissListener2
        implements View.OnClickListener
{
    final TermiusTrialExpiredFragment fragment;

    TrialPromoDismissListener2(TermiusTrialExpiredFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        TermiusStorage storage = TermiusStorage.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(storage, "TermiusStorage.getInstance()");
        SharedPreferences preferences = storage.getPreferences();
        Intrinsics.checkExpressionValueIsNotNull(preferences, "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
        SharedPreferences.Editor editor = preferences.edit();
        Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
        editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
        editor.apply();
        // getActivity is null when the fragment is detached. In that case only the flag is
        // written.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}

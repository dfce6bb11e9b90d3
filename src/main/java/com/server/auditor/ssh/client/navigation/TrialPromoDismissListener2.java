package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.server.auditor.ssh.client.app.TermiusStorage;

import f.e.b.j_2;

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
        j_2.a(storage, "TermiusStorage.getInstance()");
        SharedPreferences preferences = storage.getKeyValueRepository();
        j_2.a(preferences, "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The flag is therefore already visible when the activity finishes.
        SharedPreferences.Editor editor = preferences.edit();
        j_2.a(editor, "editor");
        editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
        editor.apply();
        Activity activity = fragment.p();
        // Without an activity only the flag is stored.
        if (activity != null) {
            activity.finish();
        }
    }
}

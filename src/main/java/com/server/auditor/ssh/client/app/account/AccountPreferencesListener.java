/*
 * Watches shared preferences and restarts premium-status loading when either of two account keys
 * changes. A job still held from an earlier change is cancelled first. A new coroutine is then
 * launched in the loader's scope, and its handle is stored back on the loader, so each newer
 * change supersedes the older reload.
 */
package com.server.auditor.ssh.client.app.account;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

final class AccountPreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final PremiumStatusLoader interactor;

    AccountPreferencesListener(PremiumStatusLoader interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Other keys are ignored, and areEqual also copes with a null key without throwing.
        if (Intrinsics.areEqual(key, "key_account_now") || Intrinsics.areEqual(key, "key_account_user_type")) {
            Job job = PremiumStatusLoader.getJob(this.interactor);
            if (job != null) {
                job.cancel(null);
            }

            PremiumStatusLoader current = this.interactor;
            PremiumStatusLoader.setJob(current, BuildersKt.launch(PremiumStatusLoader.getScope(current),
                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReloadPremiumStatusContinuation(this,
                            null)));
        }

    }
}

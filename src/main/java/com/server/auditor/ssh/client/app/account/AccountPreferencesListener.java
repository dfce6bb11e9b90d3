package com.server.auditor.ssh.client.app.account;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.la;

final class AccountPreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final UserAccountInteractorImpl interactor;

    AccountPreferencesListener(UserAccountInteractorImpl interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only changes to the account or user type trigger a premium status reload. Other keys are
        // ignored.
        if (Intrinsics.areEqual(key, "key_account_now") || Intrinsics.areEqual(key, "key_account_user_type")) {
            // The job is null until the first reload. Cancelling the previous job keeps at most
            // one reload running.
            la job = UserAccountInteractorImpl.getJob(this.interactor);
            if (job != null) {
                job.cancel();
            }

            // The new job is stored so the next change can cancel it.
            UserAccountInteractorImpl current = this.interactor;
            UserAccountInteractorImpl.setJob(current, kotlinx.coroutines.d_2.a(UserAccountInteractorImpl.getScope(current),
                    null, null, new ReloadPremiumStatusContinuation(this,
                            null), 3, null));
        }

    }
}

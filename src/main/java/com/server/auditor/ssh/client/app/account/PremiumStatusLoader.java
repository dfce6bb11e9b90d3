package com.server.auditor.ssh.client.app.account;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.models.DisabledSyncState;
import com.server.auditor.ssh.client.models.ExpiredAccount;
import com.server.auditor.ssh.client.models.GuestAccount;
import com.server.auditor.ssh.client.models.SubscriptionAccount;
import com.server.auditor.ssh.client.models.SyncState;

import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * The account state from the stored account flags: a guest until signed in; signed in, an account
 * not active on this device has sync off, a valid subscription shows its time left (until
 * "key_subscription_valid_until", of a "key_subscription_period_days" period), anything else is
 * an ended trial. The state is worked out again (AccountPreferencesListener) whenever the stored
 * account or its user type changes; the listener is told when a running plan has ended.
 */
public final class PremiumStatusLoader implements AccountRepository {

    private final AppPreferences preferences;
    private final AccountListener listener;
    private final MutableLiveData<SyncState> syncState = new MutableLiveData<>();
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(JobKt.Job((Job) null)));
    private Job job;

    public PremiumStatusLoader(AppPreferences preferences, KeyValueStorage keyValueStorage, AccountListener listener) {
        this.preferences = preferences;
        this.listener = listener;
        changeListener = new AccountPreferencesListener(this);
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
        syncState.setValue(load());
    }

    static Job getJob(PremiumStatusLoader loader) {
        return loader.job;
    }

    static void setJob(PremiumStatusLoader loader, Job job) {
        loader.job = job;
    }

    static CoroutineScope getScope(PremiumStatusLoader loader) {
        return loader.scope;
    }

    private SyncState load() {
        if (!preferences.getBoolean("key_is_user_authorized", false)) {
            return new GuestAccount();
        }
        if (!preferences.getBoolean("key_account_active", true)) {
            return new DisabledSyncState();
        }
        // Sync needs the paid plan (as TermiusStorage.isSyncEnabled).
        boolean paid = preferences.getBoolean("key_is_subscription_valid", false);
        boolean syncEnabled = paid && preferences.getBoolean("key_sync_enabled", false);
        if (!paid) {
            return new ExpiredAccount(syncEnabled, -1, 0, 100);
        }
        long leftMillis = preferences.getLong("key_subscription_valid_until", 0) - System.currentTimeMillis();
        long periodMillis = TimeUnit.DAYS.toMillis(Math.max(1, preferences.getInt("key_subscription_period_days", 30)));
        int used = (int) Math.max(0, Math.min(100, 100 - leftMillis * 100 / periodMillis));
        return new SubscriptionAccount(syncEnabled, TimeUnit.MILLISECONDS.toDays(leftMillis),
                TimeUnit.MILLISECONDS.toHours(leftMillis), used);
    }

    /**
     * Suspends while the stored flags are read off the main thread, and returns the account
     * state (CreateUserAccountContinuation keeps its place across the suspension).
     */
    Object createSpecificUserAccount(Continuation<? super SyncState> completion) {
        CreateUserAccountContinuation state;
        if (completion instanceof CreateUserAccountContinuation
                && (((CreateUserAccountContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            state = (CreateUserAccountContinuation) completion;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new CreateUserAccountContinuation(this, completion);
        }
        Object result = state.result;
        switch (state.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                state.label = 1;
                result = BuildersKt.withContext(Dispatchers.getIO(), (scope, continuation) -> load(), state);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return result;
    }

    /** Shows the reloaded state; a plan that was running and is now over tells the listener. */
    void publish(SyncState state) {
        SyncState previous = syncState.getValue();
        syncState.setValue(state);
        if (previous != null && previous.isActive() && !state.isActive() && !(state instanceof GuestAccount)
                && listener != null) {
            listener.onAccountUpdated();
        }
    }

    @Override
    public LiveData<SyncState> getSyncState() {
        return syncState;
    }

    @Override
    public void release() {
        preferences.unregisterOnSharedPreferenceChangeListener(changeListener);
        JobKt.cancelChildren(scope.getCoroutineContext(), null);
    }
}

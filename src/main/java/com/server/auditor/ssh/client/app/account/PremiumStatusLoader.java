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

/**
 * The account state from the stored account flags: a guest until signed in; signed in, an account
 * not active on this device has sync off, a valid subscription shows its time left (until
 * "key_subscription_valid_until", of a "key_subscription_period_days" period), anything else is
 * an ended trial. The state is worked out again whenever one of these flags changes.
 */
public final class PremiumStatusLoader implements AccountRepository,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private final AppPreferences preferences;
    private final MutableLiveData<SyncState> syncState = new MutableLiveData<>();

    public PremiumStatusLoader(AppPreferences preferences, KeyValueStorage keyValueStorage, AccountListener listener) {
        this.preferences = preferences;
        preferences.registerOnSharedPreferenceChangeListener(this);
        syncState.setValue(load());
    }

    private SyncState load() {
        if (!preferences.getBoolean("key_is_user_authorized", false)) {
            return new GuestAccount();
        }
        if (!preferences.getBoolean("key_account_active", true)) {
            return new DisabledSyncState();
        }
        boolean syncEnabled = preferences.getBoolean("key_sync_enabled", false);
        if (!preferences.getBoolean("key_is_subscription_valid", false)) {
            return new ExpiredAccount(syncEnabled, -1, 0, 100);
        }
        long leftMillis = preferences.getLong("key_subscription_valid_until", 0) - System.currentTimeMillis();
        long periodMillis = TimeUnit.DAYS.toMillis(Math.max(1, preferences.getInt("key_subscription_period_days", 30)));
        int used = (int) Math.max(0, Math.min(100, 100 - leftMillis * 100 / periodMillis));
        return new SubscriptionAccount(syncEnabled, TimeUnit.MILLISECONDS.toDays(leftMillis),
                TimeUnit.MILLISECONDS.toHours(leftMillis), used);
    }

    @Override
    public LiveData<SyncState> getSyncState() {
        return syncState;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null && key.startsWith("key_")) {
            syncState.setValue(load());
        }
    }

    @Override
    public void release() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}

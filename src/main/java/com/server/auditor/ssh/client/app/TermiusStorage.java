package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

/**
 * The app's settings store, over the default shared preferences. Theme ids are 0 White, 1 Dark
 * and 2 Black.
 */
public class TermiusStorage {

    public static final String THEME_KEY = "theme";
    public static final String RATE_DIALOG_DISABLED_KEY = "rate_dialog_disabled";
    public static final String SWITCH_HOTKEY_KEY = "switch_hotkey_enabled";

    private static TermiusStorage instance;

    private final AppPreferences preferences;
    private final MutableLiveData<Boolean> syncState = new MutableLiveData<>();
    private final KeyValueStorage keyValueStorage;

    private TermiusStorage(Context context) {
        preferences = new AppPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        keyValueStorage = new KeyValueStorage(context.getSharedPreferences("key_value_storage", Context.MODE_PRIVATE));
    }

    static void init(Context context) {
        instance = new TermiusStorage(context);
    }

    public static TermiusStorage getInstance() {
        return instance;
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    /** Secrets by name, such as the stored PIN ("pin_screen_intent_code") and pattern ("pin_screen_lock_code"). */
    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    /** The theme the user chose in the settings (a list preference, stored as text). */
    public int getThemeId() {
        return Integer.parseInt(preferences.getString(THEME_KEY, "0"));
    }

    /** Pro mode is off until the subscription sets the flag. */
    public boolean isProModeActive() {
        return !preferences.getBoolean("key_is_pro_mode_inactive", true);
    }

    /** The paid subscription is valid until the account reports otherwise. */
    public boolean isSubscriptionValid() {
        return preferences.getBoolean("key_is_subscription_valid", false);
    }

    /** Signed in to an account, so saved data goes to the sync. */
    public boolean isUserAuthorized() {
        return preferences.getBoolean("key_is_user_authorized", false);
    }

    /** Without an account nothing saved is synced. */
    public boolean hasUnsyncedData() {
        return !isUserAuthorized();
    }

    public boolean isRateDialogDisabled() {
        return preferences.getBoolean(RATE_DIALOG_DISABLED_KEY, false);
    }

    /** Whether a sync with the account runs; the account area's sync sets it. */
    public LiveData<Boolean> getSyncStateLiveData() {
        return syncState;
    }

    /** The number of history entries the History section shows. */
    public void setHistoryCount(int count) {
        preferences.edit().putInt("history_count", count).apply();
    }

    /** Whether the 0 hotkey switches to the previous section. */
    public boolean isSwitchHotkeyEnabled() {
        return preferences.getBoolean(SWITCH_HOTKEY_KEY, true);
    }
}

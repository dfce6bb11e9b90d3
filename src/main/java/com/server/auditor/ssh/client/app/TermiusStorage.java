package com.server.auditor.ssh.client.app;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

/**
 * The app's settings store, over the default shared preferences. Theme ids are 0 White, 1 Dark
 * and 2 Black.
 */
public class TermiusStorage {

    public static final String THEME_KEY = "theme";
    public static final String RATE_DIALOG_DISABLED_KEY = "rate_dialog_disabled";
    public static final String SWITCH_HOTKEY_KEY = "switch_hotkey_enabled";

    private static TermiusStorage instance;

    private final Context context;
    private final AppPreferences preferences;
    private final KeyValueStorage keyValueStorage;
    private final SecretKeyStore keyStore;
    private final SubscriptionState subscriptionState = new SubscriptionState();
    private final MutableLiveData<Boolean> syncState = new MutableLiveData<>();

    private TermiusStorage(Context context) {
        this.context = context;
        preferences = new AppServiceFactory().createPlainPreferences();
        keyValueStorage = new KeyValueStorage(context);
        keyStore = new SecretKeyStore(keyValueStorage);
    }

    /** The account's subscription flag as the account last reported it. */
    public final class SubscriptionState {
        /** True or false as reported; null forgets it (not valid until reported again). */
        public void setActive(Boolean active) {
            if (active == null) {
                preferences.edit().remove("key_is_subscription_valid").apply();
            } else {
                preferences.edit().putBoolean("key_is_subscription_valid", active).apply();
            }
        }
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

    /** The account's secrets: keys, salts and the API token. */
    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    /** This device's salt for keys derived from a local password, made once at random. */
    public byte[] getLocalSalt() {
        byte[] salt = keyValueStorage.getBytes("local_salt", new byte[0]);
        if (salt.length == 0) {
            salt = new byte[8];
            new java.security.SecureRandom().nextBytes(salt);
            keyValueStorage.putBytes("local_salt", salt);
        }
        return salt;
    }

    /** The account's encryption salt (from the server), as Base64; empty without an account. */
    public String getEncryptionSalt() {
        return android.util.Base64.encodeToString(keyValueStorage.getBytes("api_salt", new byte[0]), android.util.Base64.NO_WRAP);
    }

    /** The account's HMAC salt (from the server), as Base64; empty without an account. */
    public String getHmacSalt() {
        return android.util.Base64.encodeToString(keyValueStorage.getBytes("api_hmac_salt", new byte[0]), android.util.Base64.NO_WRAP);
    }

    /** The account's encryption keys, kept in getKeyValueStorage. */
    public SecretKeyStore getKeyStore() {
        return keyStore;
    }

    public SubscriptionState getSubscriptionState() {
        return subscriptionState;
    }

    /** A trial account was registered on this device. */
    public void markTrialRegistered() {
        preferences.edit().putBoolean("key_trial_registered", true).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean("key_is_user_authorized", loggedIn).apply();
    }

    public void setSyncEnabled(boolean enabled) {
        preferences.edit().putBoolean("key_sync_enabled", enabled).apply();
    }

    public void setAccountActive(boolean active) {
        preferences.edit().putBoolean("key_account_active", active).apply();
    }

    public void setNeedsInitialSync(boolean needed) {
        preferences.edit().putBoolean("key_needs_initial_sync", needed).apply();
    }

    /** The app-lock PIN setting of the security settings. */
    public void setPinEnabled(boolean enabled) {
        preferences.edit().putBoolean(context.getString(R.string.settings_key_pin_code), enabled).apply();
    }

    /** The account's API token; null removes it. */
    public void setApiKey(ApiKey apiKey) {
        if (apiKey == null) {
            keyValueStorage.remove("api_authorization");
            keyValueStorage.remove("api_username");
        } else {
            keyValueStorage.putBytes("api_authorization", apiKey.getKey().getBytes(StandardCharsets.UTF_8));
            keyValueStorage.putBytes("api_username", apiKey.getUsername().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The account's API token and user name; null while no account is signed in. */
    public ApiKey getApiKey() {
        byte[] key = keyValueStorage.getBytes("api_authorization", null);
        byte[] username = keyValueStorage.getBytes("api_username", null);
        if (key == null || username == null) {
            return null;
        }
        return new ApiKey(new String(username, StandardCharsets.UTF_8), new String(key, StandardCharsets.UTF_8));
    }

    /** The account's encryption key; null removes it. */
    public void setSecretKey(SecretKey key) {
        if (key == null) {
            keyStore.deleteKey(SecretKeyStore.KeyType.ENCRIPTION);
        } else {
            keyStore.saveKey(SecretKeyStore.KeyType.ENCRIPTION, key);
        }
    }

    /** The account's email; null removes it. */
    public void setUsername(String username) {
        if (username == null) {
            keyValueStorage.remove("api_username");
        } else {
            keyValueStorage.putBytes("api_username", username.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Puts the account flags (signed in, pro mode, subscription) back to a new install's values. */
    public void resetStorage() {
        preferences.edit()
                .remove("key_is_user_authorized")
                .remove("key_is_pro_mode_inactive")
                .remove("key_is_subscription_valid")
                .apply();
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

    /** The same as isUserAuthorized: a signed-in account's session. */
    public boolean isAuthorized() {
        return isUserAuthorized();
    }

    /** The account's secrets (API key and user name, PIN digest) as bytes. */
    public KeyValueStorage getSecureStorage() {
        return keyValueStorage;
    }

    /** Without an account nothing saved is synced; with one, the rows that wait for the sync. */
    public boolean hasUnsyncedData() {
        return !isUserAuthorized() || App.getInstance().getDatabaseHelper().countUnsyncedRows() > 0;
    }

    public boolean isRateDialogDisabled() {
        return preferences.getBoolean(RATE_DIALOG_DISABLED_KEY, false);
    }

    /** Sync is on for the account and its plan is paid: only then does the sync run. */
    public boolean isSyncEnabled() {
        return preferences.getBoolean("key_sync_enabled", false) && isSubscriptionValid();
    }

    /** Whether a sync with the account runs; the account area's sync sets it. */
    public LiveData<Boolean> getSyncStateLiveData() {
        return syncState;
    }

    /** The same sync flag, for the account screen, which also sets it. */
    public MutableLiveData<Boolean> getSyncInProgress() {
        return syncState;
    }

    /** The account's email was verified (the account reports it). */
    public boolean isEmailVerified() {
        return preferences.getBoolean("key_email_verified", false);
    }

    /** The account's email, or null without an account. */
    public String getUsername() {
        byte[] username = keyValueStorage.getBytes("api_username", null);
        return username == null ? null : new String(username, StandardCharsets.UTF_8);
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

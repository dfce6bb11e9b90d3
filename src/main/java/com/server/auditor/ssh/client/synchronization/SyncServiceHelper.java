package com.server.auditor.ssh.client.synchronization;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.EncryptedFieldProcessor;
import com.server.auditor.ssh.client.crypto.PasswordKeyDeriver;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.crypto.keys.KeyStoredListener;
import com.server.auditor.ssh.client.crypto.SyncCrypto;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.history.HistoryUpdateEvent;
import com.server.auditor.ssh.client.notifications.PushTokenManagerFactory;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import timber.log.Timber;

/**
 * The calls to the account server. Each request runs on a thread of its own (one at a time, in
 * order); its reply comes back on the main thread to every listener as
 * SyncCallbackResultReceiver.onServiceCallback(status, bundle): "bundle_action" names the call,
 * a refused call carries the server's body as "bundle_error_body" and its "detail" as
 * "bundle_result_message". Status 0 means the server could not be reached.
 */
public class SyncServiceHelper {

    /** Turns a successful reply's body into the stored state and the bundle's values. */
    private interface Reply {
        void apply(JsonObject body, Bundle bundle);
    }

    /** A request to the server, built on the thread that sends it. */
    private interface Request {
        Call<JsonObject> create(SyncRestInterface server);
    }

    private final List<SyncCallbackResultReceiver> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    /** A sync runs (set and read on the main thread). */
    private boolean syncing;

    public void addListener(SyncCallbackResultReceiver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    /**
     * The bulk sync (BulkApiAdapter): uploads the rows marked for sync and writes in what changed
     * on the account since the last sync. It runs for a signed-in account with its keys whose sync
     * is on (TermiusStorage.isSyncEnabled: a paid plan); false when it does not run. Listeners get
     * "action_full_sync" when it has ended.
     */
    public boolean startFullSync() {
        return sync(false, true);
    }

    /** The profile, then the bulk sync. */
    public void startProfileAndBulkSync() {
        getUserProfile();
        startFullSync();
    }

    private boolean sync(boolean reload, boolean withKeysAndPasswords) {
        TermiusStorage storage = TermiusStorage.getInstance();
        if (!storage.isUserAuthorized() || !storage.getKeyStore().hasKeys() || !storage.isSyncEnabled()) {
            return false;
        }
        if (syncing) {
            return true;
        }
        setSyncInProgress(true);
        ApiKey apiKey = storage.getApiKey();
        String lastSynced = reload ? null : storage.getPreferences().getString("Last Synced Time for bulk", null);
        requests.execute(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_action", "action_full_sync");
            int status;
            String now = null;
            try {
                BulkApiAdapter bulk = new BulkApiAdapter(App.getInstance().getDatabaseHelper().getWritableDatabase(),
                        new EncryptedFieldProcessor(new SyncCrypto()));
                JsonObject request = bulk.createRequest(lastSynced);
                Response<JsonObject> response = RetrofitHelper.getAuthSyncRestInterface(apiKey).bulk(request).execute();
                status = response.code();
                if (response.isSuccessful() && response.body() != null) {
                    bulk.applyResponse(request, response.body(), withKeysAndPasswords);
                    now = response.body().get("now").getAsString();
                } else {
                    refused(response, bundle);
                }
            } catch (Exception e) {
                Timber.e(e, "The sync failed");
                status = 0;
                bundle.putString("bundle_result_message",
                        TermiusApplication.getTermiusAppContext().getString(R.string.connection_error));
            }
            final int code = status;
            final String syncedAt = now;
            mainHandler.post(() -> {
                if (syncedAt != null) {
                    TermiusStorage.getInstance().getPreferences().edit()
                            .putString("Last Synced Time for bulk", syncedAt)
                            .putString("last_sync_datetime", SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date()))
                            .apply();
                }
                setSyncInProgress(false);
                if (code == 401) {
                    unauthorized();
                }
                EventBus.getInstance().post(new HistoryUpdateEvent());
                answer(code, bundle);
            });
        });
        return true;
    }

    /** The sync's state, as the account screen, the drawer header and the lists read it. */
    private void setSyncInProgress(boolean inProgress) {
        syncing = inProgress;
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("sync_in_progress", inProgress).apply();
        TermiusStorage.getInstance().getSyncInProgress().setValue(inProgress);
    }

    /**
     * Sends a store purchase's token and plan to the account; the stored purchase is forgotten
     * once the account has it.
     */
    public void updateSubscription(Activity activity, String token, String sku) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("store", "google_play");
        purchase.addProperty("token", token);
        purchase.addProperty("sku", sku);
        sendAuthorized("action_update_subscription", server -> server.updateSubscription(purchase),
                (body, bundle) -> TermiusStorage.getInstance().getPreferences().edit()
                        .remove("sa_pro_purchase_tooken").remove("sa_pro_subscription_sku").apply());
    }

    /** Signs in; on success the account, its API key and salts are stored (keys come next, generateKeys). */
    public void startExperimentalLogin(UserAuthModel authModel) {
        send("action_login", server -> server.login(authModel), (body, bundle) -> {
            storeAccount(body);
            bundle.putString("bundle_result", body.toString());
        });
    }

    /** Whether the credentials' account is in a team, and how many rows of this device wait for the sync. */
    public void startTeamMembershipChecking(UserAuthModel authModel) {
        send("action_check_team_membership", server -> server.checkTeamMembership(authModel), (body, bundle) -> {
            bundle.putBoolean("bundle_is_team_member", bool(body, "is_team_member"));
            bundle.putInt("bundle_unsynced_data_count", App.getInstance().getDatabaseHelper().countUnsyncedRows());
        });
    }

    public void resetPassword(String email) {
        send("action_reset_password", server -> server.resetPassword(email), null);
    }

    /** "bundle_result" is true while the email is free for a new account. */
    public void checkUserName(String email) {
        send("action_check_username", server -> server.checkUsername(email),
                (body, bundle) -> bundle.putBoolean("bundle_result", bool(body, "result")));
    }

    public void registration(User user) {
        send("action_registration", server -> server.register(user), null);
    }

    public void registrationForTrial(User user, boolean premiumProduct) {
        send("action_registration_for_trial", server -> server.registerForTrial(user, premiumProduct), null);
    }

    /**
     * Derives the account's encryption and HMAC keys from the password with the salts the server
     * gave at login (already stored), stores them and tells listener, on the main thread.
     */
    public void generateKeys(KeyStoredListener listener, Bundle loginResult, String login, String password) {
        SecretKeyStore keyStore = TermiusStorage.getInstance().getKeyStore();
        PasswordKeyDeriver deriver = new PasswordKeyDeriver();
        deriver.setCallback(encryptionKey -> {
            keyStore.saveKey(SecretKeyStore.KeyType.ENCRIPTION, encryptionKey);
            deriver.setCallback(hmacKey -> {
                keyStore.saveKey(SecretKeyStore.KeyType.HMAC, hmacKey);
                if (listener != null) {
                    listener.onKeyStored();
                }
            });
            // The HMAC salt's key
            deriver.deriveEncryptionKey(password);
        });
        // The encryption salt's key
        deriver.deriveIvKey(password);
    }

    /** Sends the app's settings to a new account. */
    public void putSettingsFirstly(SASettings settings) {
        putSettings(settings);
    }

    /**
     * Downloads all of the account's data again (after sending what waits for the sync); without
     * withKeysAndPasswords the keys and identities on the device stay as they are.
     */
    public void reloadAllData(boolean withKeysAndPasswords) {
        sync(true, withKeysAndPasswords);
    }

    /** Asks the server to delete the account's connection history. */
    public void deleteHistory() {
        sendAuthorized("action_delete_history", SyncRestInterface::deleteHistory, null);
    }

    /** Sends this device's push token to the account. */
    public void activateDevice() {
        JsonObject device = new JsonObject();
        device.addProperty("push_token", PushTokenManagerFactory.create(TermiusApplication.getTermiusAppContext()).getToken());
        sendAuthorized("action_activate_device", server -> server.activateDevice(device),
                (body, bundle) -> TermiusStorage.getInstance().getPreferences().edit()
                        .putBoolean("is_need_resend_fcm_push_token", false).apply());
    }

    /** Logs out of the account on the server; the listeners then wipe it from the device. */
    public void startExperimentalLogout() {
        sendAuthorized("action_logout", SyncRestInterface::logout, null);
    }

    /** Sends the app's settings to the account. */
    public void putSettings(SASettings settings) {
        sendAuthorized("action_put_settings", server -> server.putSettings(settings), null);
    }

    /** Whether the identities' keys and passwords go to the account with the sync. */
    public static boolean isIdentitySynced() {
        Context context = TermiusApplication.getTermiusAppContext();
        return TermiusStorage.getInstance().getPreferences()
                .getBoolean(context.getString(R.string.settings_key_sync_identities), false);
    }

    /** Asks to change the account's email (the password, and a two-factor code when asked, with it). */
    public void requestChangeEmail(ChangeEmailModel model) {
        sendAuthorized("action_change_email", server -> server.changeEmail(model), null);
    }

    /** Asks to change the account's password with the new salts of model. */
    public void changePassword(ChangePasswordModel model) {
        sendAuthorized("action_change_password", server -> server.changePassword(model), null);
    }

    /** Asks the server to send the email verification message. */
    public void requestVerifyEmail() {
        sendAuthorized("action_verify_email", SyncRestInterface::requestVerifyEmail, null);
    }

    /** Fetches the account's profile and stores it. */
    public void getUserProfile() {
        sendAuthorized("action_get_user_profile", SyncRestInterface::getProfile,
                (body, bundle) -> storeProfile(body));
    }

    /** Keeps the login reply: the API key, the salts and the profile; the account is then signed in. */
    private static void storeAccount(JsonObject login) {
        TermiusStorage storage = TermiusStorage.getInstance();
        JsonObject account = login.getAsJsonObject("account");
        storage.setApiKey(new ApiKey(string(account, "email"), string(login, "key")));
        KeyValueStorage secrets = storage.getKeyValueStorage();
        secrets.putBytes("api_salt", Base64.decode(string(login, "salt"), Base64.NO_WRAP));
        secrets.putBytes("api_hmac_salt", Base64.decode(string(login, "hmac_salt"), Base64.NO_WRAP));
        storeProfile(account);
        storage.setSyncEnabled(true);
        storage.setAccountActive(true);
        storage.setLoggedIn(true);
    }

    /** The account's profile as the account screen and the drawer read it. */
    private static void storeProfile(JsonObject profile) {
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.setUsername(string(profile, "email"));
        boolean paid = bool(profile, "subscription_valid");
        storage.getSubscriptionState().setActive(paid);
        JsonObject team = profile.has("team") && profile.get("team").isJsonObject() ? profile.getAsJsonObject("team") : null;
        storage.getPreferences().edit()
                .putBoolean("key_email_verified", bool(profile, "email_verified"))
                .putBoolean("key_is_pro_mode_inactive", !paid)
                .putLong("key_subscription_valid_until", paid ? profile.get("valid_until").getAsLong() : 0)
                .putInt("key_subscription_period_days", paid ? profile.get("period_days").getAsInt() : 0)
                .putString("key_account_user_type", string(profile, "user_type"))
                .putString("TEAM_INFO_NAME", team == null ? null : string(team, "name"))
                .putString("TEAM_INFO_OWNER", team == null ? null : string(team, "owner"))
                .putBoolean("key_is_user_profile_received", true)
                .putString("key_account_now", profile.toString())
                .apply();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private void sendAuthorized(String action, Request request, Reply reply) {
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        send(action, request, reply, apiKey == null ? null : RetrofitHelper.getAuthSyncRestInterface(apiKey), true);
    }

    private void send(String action, Request request, Reply reply) {
        send(action, request, reply, RetrofitHelper.getRegularSyncRestInterface(), false);
    }

    /**
     * Sends the request off the main thread; the reply is applied and handed to the listeners on
     * the main thread. Without an account (server null) the call is answered 401.
     */
    private void send(String action, Request request, Reply reply, SyncRestInterface server, boolean authorized) {
        requests.execute(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_action", action);
            JsonObject body = null;
            int status;
            try {
                if (server == null) {
                    status = 401;
                    bundle.putString("bundle_error_body", "{}");
                } else {
                    Response<JsonObject> response = request.create(server).execute();
                    status = response.code();
                    if (response.isSuccessful()) {
                        body = response.body() == null ? new JsonObject() : response.body();
                    } else {
                        refused(response, bundle);
                    }
                }
            } catch (Exception e) {
                status = 0;
                bundle.putString("bundle_result_message",
                        TermiusApplication.getTermiusAppContext().getString(R.string.connection_error));
            }
            final int code = status;
            final JsonObject result = body;
            mainHandler.post(() -> {
                if (result != null && reply != null) {
                    reply.apply(result, bundle);
                }
                if (authorized && code == 401 && server != null) {
                    unauthorized();
                }
                answer(code, bundle);
            });
        });
    }

    /** The server no longer knows this device's key: the launcher asks to log out. */
    private static void unauthorized() {
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("unauthorized_request", true).apply();
    }

    private void answer(int status, Bundle bundle) {
        for (SyncCallbackResultReceiver listener : new ArrayList<>(listeners)) {
            listener.onServiceCallback(status, bundle);
        }
    }

    /** A refused request's body and its "detail". */
    private static void refused(Response<?> response, Bundle bundle) throws java.io.IOException {
        String error = response.errorBody() == null ? "" : response.errorBody().string();
        bundle.putString("bundle_error_body", error);
        bundle.putString("bundle_result_message", detail(error));
    }

    /** The "detail" of an error body, or null. */
    private static String detail(String error) {
        try {
            JsonElement element = new JsonParser().parse(error);
            return element.isJsonObject() ? string(element.getAsJsonObject(), "detail") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}

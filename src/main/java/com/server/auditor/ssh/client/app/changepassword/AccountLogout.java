/*
 * Wipes the signed-in account's local state, in three public variants that share the private
 * helpers below. Each variant closes all sessions and empties the database tables through the
 * DAOs, sending local refresh broadcasts for connections and SSH keys. It then clears cached
 * subscription data and resets the storage singleton's account fields, secure keys and a fixed set
 * of preference keys, and posts a ResetHeaderAfterLogoutEvent. The variants differ in the account
 * flag they clear and in what follows. logout sends the global action_send_connections broadcast,
 * logoutWithoutBroadcast skips it and flushes analytics, and logoutAndOpenLogin sends it, opens
 * the login screen and flushes analytics.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.flows.plans.GoFreeReserveFlow;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.ResetHeaderAfterLogoutEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import javax.crypto.SecretKey;

/**
 * Static-only class with no fields; every step works through singletons: the session manager, the
 * storage singleton, the database helper and the event bus.
 */
public final class AccountLogout {


    /**
     * Shared by all three logout variants, each of which calls it after every database table has
     * been emptied.
     */
    private static void clearSubscriptionCache() {
        App.clearCaches();
    }

    /**
     * Sets the logged-in flag to false, unlike logoutWithoutBroadcast, and does not call
     * GoFreeReserveFlow.reserve, unlike the other two variants.
     */
    public static void logout(Context context) {
        // Open sessions are closed before any host, identity or key row is removed.
        SessionManager.getInstance().disconnectAllSessions();
        clearLocalDataAndNotify(context);
        clearSshKeysAndNotify(context);
        clearPendingSyncData();
        clearSyncData();
        clearPendingData();
        clearSubscriptionCache();
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.setSyncEnabled(false);
        storage.setLoggedIn(false);
        // The casts on null pick the setter overload that takes that type.
        storage.setApiKey((ApiKey) null);
        storage.setSecretKey((SecretKey) null);
        storage.setUsername(null);
        // Runs after the individual account setters and before the secure keys and preference keys
        // are removed.
        TermiusStorage.getInstance().resetStorage();
        clearSecureStorage();
        // Sync, account-period, trial, team and profile entries are removed, while the widget and
        // lock-pattern flags are written as false rather than removed. apply() updates the
        // in-memory preferences at once and writes to disk in the background.
        TermiusStorage.getInstance().getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("is_need_resend_fcm_push_token")
                .remove("Last Synced Time for bulk")
                .remove("TEAM_INFO_OWNER")
                .remove("TEAM_INFO_NAME")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .apply();

        TermiusStorage.getInstance().setNeedsInitialSync(false);
        TermiusStorage.getInstance().setPinEnabled(false);
        // Unlike the refresh intents sent by the helpers, this one goes through
        // Context.sendBroadcast rather than LocalBroadcastManager.
        context.sendBroadcast(new Intent("action_send_connections"));
        EventBus.getInstance().post(new ResetHeaderAfterLogoutEvent());
    }

    /**
     * Removes the remote encryption and HMAC keys, the API authorization, username and salts, both
     * PIN codes, the S3 access key, secret key and bucket name, and the push token from the
     * key-value store.
     */
    private static void clearSecureStorage() {
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        keyValueStorage.remove("remote_secret_key");
        keyValueStorage.remove("remote_hmac_secret_key");
        keyValueStorage.remove("api_authorization");
        keyValueStorage.remove("api_username");
        keyValueStorage.remove("api_salt");
        keyValueStorage.remove("api_hmac_salt");
        keyValueStorage.remove("pin_screen_intent_code");
        keyValueStorage.remove("pin_screen_lock_code");
        keyValueStorage.remove("aws_access_key");
        keyValueStorage.remove("aws_secret_key");
        keyValueStorage.remove("aws_s3_bucket_name");
        keyValueStorage.remove("fcm_push_token");
    }

    /**
     * Clears the account-active flag instead of the logged-in flag and sets the subscription
     * state's active value to null. Unlike logout, it sends no action_send_connections broadcast,
     * but the two helper methods still send their local refresh broadcasts.
     */
    public static void logoutWithoutBroadcast(Context context) {
        SessionManager.getInstance().disconnectAllSessions();
        clearLocalDataAndNotify(context);
        clearSshKeysAndNotify(context);
        clearPendingSyncData();
        clearSyncData();
        clearPendingData();
        clearSubscriptionCache();
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.setSyncEnabled(false);
        storage.setAccountActive(false);
        storage.setApiKey((ApiKey) null);
        storage.setSecretKey((SecretKey) null);
        storage.setUsername(null);
        // Called before resetStorage, in the same place as in logoutAndOpenLogin.
        GoFreeReserveFlow.reserve(true);
        TermiusStorage.getInstance().resetStorage();
        clearSecureStorage();
        TermiusStorage.getInstance().getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("Last Synced Time for bulk")
                .remove("TEAM_INFO_OWNER")
                .remove("TEAM_INFO_NAME")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .apply();

        TermiusStorage.getInstance().setNeedsInitialSync(false);
        TermiusStorage.getInstance().setPinEnabled(false);
        TermiusStorage.getInstance().getSubscriptionState().setActive(null);
        EventBus.getInstance().post(new ResetHeaderAfterLogoutEvent());
        // Flushing is the last step, after the header-reset event has been posted.
        AnalyticsTracker.getInstance().flush();
    }

    /**
     * Called after the sync and history tables and the shortcut and app-settings tables have been
     * wiped, in every logout variant.
     */
    private static void clearPendingData() {
        App.getDbHelper().getPendingDao().remove(null);
    }


    /**
     * Does the same wipe as logout and also clears the subscription state's active value, then
     * navigates to the login screen and flushes analytics.
     */
    public static void logoutAndOpenLogin(Context context) {
        SessionManager.getInstance().disconnectAllSessions();
        clearLocalDataAndNotify(context);
        clearSshKeysAndNotify(context);
        clearPendingSyncData();
        clearSyncData();
        clearPendingData();
        clearSubscriptionCache();
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.setSyncEnabled(false);
        storage.setLoggedIn(false);
        storage.setApiKey((ApiKey) null);
        storage.setSecretKey((SecretKey) null);
        storage.setUsername(null);
        GoFreeReserveFlow.reserve(true);
        TermiusStorage.getInstance().resetStorage();
        clearSecureStorage();
        // Each variant keeps its own copy of this key list; this one also removes a
        // shortcuts-promotion key that the other two leave alone.
        TermiusStorage.getInstance().getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("Last Synced Time for bulk")
                .remove("TEAM_INFO_OWNER")
                .remove("TEAM_INFO_NAME")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("key_pro_shortcuts_promoted_v2.5.5")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .apply();

        TermiusStorage.getInstance().setNeedsInitialSync(false);
        TermiusStorage.getInstance().setPinEnabled(false);
        TermiusStorage.getInstance().getSubscriptionState().setActive(null);
        context.sendBroadcast(new Intent("action_send_connections"));
        EventBus.getInstance().post(new ResetHeaderAfterLogoutEvent());

        // With only FLAG_ACTIVITY_CLEAR_TOP set, the activities above an existing
        // SshNavigationDrawerActivity are finished and that activity receives the
        // VIEW_LOGIN_FRAGMENT action. The context must be able to start an activity without
        // FLAG_ACTIVITY_NEW_TASK, such as an Activity.
        Intent intent = new Intent(context, SshNavigationDrawerActivity.class);
        intent.setAction("VIEW_LOGIN_FRAGMENT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        AnalyticsTracker.getInstance().flush();
    }

    /**
     * Empties the sync and history tables; logout calls it right after the SSH keys are cleared.
     */
    private static void clearPendingSyncData() {
        App.getDbHelper().getSyncDao().remove(null);
        App.getDbHelper().getHistoryDao().remove(null);
    }

    /**
     * Empties the shortcuts and app-settings tables.
     */
    private static void clearSyncData() {
        App.getDbHelper().getShortcutsDao().remove(null);
        App.getDbHelper().getAppSettingsDao().remove(null);
    }

    /**
     * Empties twelve content tables, from snippets and hosts through chains and settings, and only
     * then broadcasts the refresh. Because the broadcast is local, only receivers inside this app
     * process get it.
     */
    private static void clearLocalDataAndNotify(Context context) {
        App.getDbHelper().getSnippetsDao().remove(null);
        App.getDbHelper().getHostsDao().remove(null);
        App.getDbHelper().getIdentitiesDao().remove(null);
        App.getDbHelper().getGroupsDao().remove(null);
        App.getDbHelper().getKeysDao().remove(null);
        App.getDbHelper().getPortForwardsDao().remove(null);
        App.getDbHelper().getProxiesDao().remove(null);
        App.getDbHelper().getTeamsDao().remove(null);
        App.getDbHelper().getSharedDao().remove(null);
        App.getDbHelper().getTagsDao().remove(null);
        App.getDbHelper().getChainsDao().remove(null);
        App.getDbHelper().getSettingsDao().remove(null);

        Intent refreshIntent = new Intent("com.crystalnix.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(refreshIntent);
    }

    /**
     * Kept separate from the other tables so that the SSH-key refresh broadcast follows the
     * emptying of the key table.
     */
    private static void clearSshKeysAndNotify(Context context) {
        App.getDbHelper().getSshKeysDao().remove(null);

        Intent refreshIntent = new Intent("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(refreshIntent);
    }
}

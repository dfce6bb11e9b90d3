package com.server.auditor.ssh.client.synchronization;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.crypto.keys.KeyStoredListener;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls to the account's sync and sign-in server. A stand-in: the server is not part of this
 * build, so nothing is sent. Each account call (login, registration, username check, password
 * reset) is answered through the callers' own path, SyncCallbackResultReceiver.onServiceCallback,
 * with status 503 and the message that sign-in is not available here; no call ever signs in.
 */
public class SyncServiceHelper {

    /** The status every account call is answered with: the service is unavailable. */
    public static final int STATUS_UNAVAILABLE = 503;

    private final List<SyncCallbackResultReceiver> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(SyncCallbackResultReceiver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    /** Sends every row marked for sync; nothing is sent while no account is joined. */
    public void startFullSync() {
    }

    /**
     * Sends a store purchase's token and plan to the account; nothing is sent while no account
     * is joined.
     */
    public void updateSubscription(Activity activity, String token, String sku) {
    }

    /**
     * Asks the account server to mail the team creation instructions to email; blocks the
     * calling thread. The server is not part of this build: always refused (false).
     */
    public boolean requestTeamCreationInstructions(String email) {
        return false;
    }

    public void startExperimentalLogin(UserAuthModel authModel) {
        refuse("action_login");
    }

    public void startTeamMembershipChecking(UserAuthModel authModel) {
        refuse("action_check_team_membership");
    }

    public void resetPassword(String email) {
        refuse("action_reset_password");
    }

    public void checkUserName(String email) {
        refuse("action_check_username");
    }

    public void registration(User user) {
        refuse("action_registration");
    }

    public void registrationForTrial(User user, boolean premiumProduct) {
        refuse("action_registration_for_trial");
    }

    /**
     * Derives the account's keys from the password with the salts the server gives at login. No
     * login succeeds here, so there are no salts: nothing is stored and listener is not told.
     */
    public void generateKeys(KeyStoredListener listener, Bundle loginResult, String login, String password) {
    }

    /** Sends the app's settings to a new account; there is none here, so nothing is sent. */
    public void putSettingsFirstly(SASettings settings) {
    }

    /** Downloads the account's data again; nothing is sent while no account is joined. */
    public void reloadAllData(boolean withKeysAndPasswords) {
    }

    /** Logs out of the account on the server; answered as refused. */
    public void startExperimentalLogout() {
        refuse("action_logout");
    }

    /** Sends the app's settings to the account; nothing is sent while no account is joined. */
    public void putSettings(SASettings settings) {
    }

    /** Whether the identities have been synced with the account; never without one. */
    public static boolean isIdentitySynced() {
        return false;
    }

    /** Asks to change the account's email; answered as refused. */
    public void requestChangeEmail(ChangeEmailModel model) {
        refuse("action_change_email");
    }

    /** Asks the server to send the email verification message; answered as refused. */
    public void requestVerifyEmail() {
        refuse("action_verify_email");
    }

    /** Fetches the account's profile; answered as refused. */
    public void getUserProfile() {
        refuse("action_get_user_profile");
    }

    /**
     * Answers action on the main thread, as a reply from the server would come: status 503, the
     * message as the error body's "detail" and as "bundle_result_message".
     */
    private void refuse(String action) {
        Context context = TermiusApplication.getTermiusAppContext();
        String message = context.getString(R.string.sign_in_not_available);
        JsonObject errorBody = new JsonObject();
        errorBody.addProperty("detail", message);
        final Bundle bundle = new Bundle();
        bundle.putString("bundle_action", action);
        bundle.putString("bundle_error_body", errorBody.toString());
        bundle.putString("bundle_result_message", message);
        mainHandler.post(() -> {
            for (SyncCallbackResultReceiver listener : new ArrayList<>(listeners)) {
                listener.onServiceCallback(STATUS_UNAVAILABLE, bundle);
            }
        });
    }
}

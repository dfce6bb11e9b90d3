/*
 * Builds a PushTokenManager whose getToken first reads the token cached in KeyValueStorage and
 * asks Firebase's instance id only when none is cached, caching what it gets; the login and resume
 * hooks do nothing.
 */
package com.server.auditor.ssh.client.notifications;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import java.nio.charset.StandardCharsets;

/**
 * Makes the PushTokenManager: the token stored under "fcm_push_token", else the push service's
 * (Firebase's instance id), which is then stored.
 */
public final class PushTokenManagerFactory {

    private PushTokenManagerFactory() {
    }

    public static PushTokenManager create(Context context) {
        final KeyValueStorage storage = new KeyValueStorage(context);
        return new PushTokenManager() {
            @Override
            public String getToken() {
                byte[] token = storage.getBytes("fcm_push_token", null);
                // When nothing is cached and Firebase also has no token, null is returned without
                // caching, so the next call asks Firebase again.
                if (token == null) {
                    String issued = FirebaseInstanceId.getInstance().getToken();
                    if (issued == null) {
                        return null;
                    }
                    // The token is stored as UTF-8 bytes and decoded the same way below, so the
                    // cached string comes back unchanged.
                    token = issued.getBytes(StandardCharsets.UTF_8);
                    storage.putBytes("fcm_push_token", token);
                }
                return new String(token, StandardCharsets.UTF_8);
            }

            @Override
            public void onLoginStarted(Activity activity) {
            }

            @Override
            public void onHostResumed(Activity activity) {
            }
        };
    }
}

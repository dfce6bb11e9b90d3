package com.server.auditor.ssh.client.notifications;

import android.app.Activity;
import android.content.Context;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import java.nio.charset.StandardCharsets;

/**
 * Makes the PushTokenManager. No push service is in the build, so the token is the one stored under
 * "fcm_push_token" (none on a new install) and nothing is requested from a push service.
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
                return token == null ? null : new String(token, StandardCharsets.UTF_8);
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

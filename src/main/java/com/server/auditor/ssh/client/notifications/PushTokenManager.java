package com.server.auditor.ssh.client.notifications;

import android.app.Activity;

/**
 * The device's push-notification token, sent with a login so the account can reach the device.
 */
public interface PushTokenManager {

    /** The token, or null while the device has none. */
    String getToken();

    /** A login started from activity. */
    void onLoginStarted(Activity activity);

    /** The sign-in screen in activity came to the front. */
    void onHostResumed(Activity activity);
}

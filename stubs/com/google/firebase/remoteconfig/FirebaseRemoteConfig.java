// A replacement for the remote-config service, which is not served; written from its callers.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * Remote configuration with nothing fetched: every key has the app's default value, kept as a
 * string under the key's name in the preferences file "remote_config_defaults" (empty when unset).
 */
public class FirebaseRemoteConfig {
    public static final String DEFAULTS = "remote_config_defaults";

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** A fetch: no service answers, so it completes with nothing fetched. */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** Makes the fetched values current: there are none. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** The value of key: the app's default, else an empty string. */
    public String getString(String key) {
        Context context = TermiusApplication.getTermiusAppContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(DEFAULTS, Context.MODE_PRIVATE).getString(key, "");
    }
}

// A replacement for the remote-config service, which is not served; written from its callers.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Remote configuration with nothing fetched: every key has the default empty value.
 */
public class FirebaseRemoteConfig {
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

    /** The value of key: always the default, an empty string. */
    public String getString(String key) {
        return "";
    }
}

// A replacement for the remote-config service, which is not served; written from its callers.
package com.google.firebase.remoteconfig;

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

    /** The value of key: always the default, an empty string. */
    public String getString(String key) {
        return "";
    }
}

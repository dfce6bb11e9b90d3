package com.server.auditor.ssh.client.app;

/** Makes the app's preference stores: plain, or with their text values encrypted on this device. */
public interface AppServiceProvider {
    AppPreferences createPlainPreferences();

    AppPreferences createEncryptedPreferences();
}

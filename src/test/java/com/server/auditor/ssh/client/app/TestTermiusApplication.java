package com.server.auditor.ssh.client.app;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric starts it for every test (its name is the app's, prefixed "Test"): just
 * installed, as a user first meets it (Robolectric would say installed in 1970).
 */
public class TestTermiusApplication extends TermiusApplication {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        super.onCreate();
    }
}

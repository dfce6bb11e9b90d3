/*
 * Builds the app's plain and encrypted preference stores, each time handing the application-wide
 * context from TermiusApplication to a newly created factory and returning what that factory
 * produces.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.crypto.preferences.EncryptedPreferencesFactory;
import com.server.auditor.ssh.client.crypto.preferences.PlainPreferencesFactory;

public final class AppServiceFactory implements AppServiceProvider {

    @Override
    public AppPreferences createPlainPreferences() {
        // A new factory is made on every call, and nothing is cached here.
        PlainPreferencesFactory factory = new PlainPreferencesFactory();
        Context context = TermiusApplication.getTermiusAppContext();
        return factory.create(context);
    }

    @Override
    public AppPreferences createEncryptedPreferences() {
        EncryptedPreferencesFactory factory = new EncryptedPreferencesFactory();
        Context context = TermiusApplication.getTermiusAppContext();
        return factory.create(context);
    }

}

package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.PuttyKeyReader;

/**
 * The Application named in the manifest: sets up the app's singletons when the process starts.
 */
public class TermiusApplication extends Application {

    private static Context appContext;
    private static boolean purchaseScreenShown;

    public static Context getTermiusAppContext() {
        return appContext;
    }

    private static boolean loggedOut = true;

    /** False once a login to the account succeeded, true again after a logout. */
    public static boolean isLoggedOut() {
        return loggedOut;
    }

    public static void setLoggedOut(boolean loggedOut) {
        TermiusApplication.loggedOut = loggedOut;
    }

    /** While a plan screen is shown, no other one opens. */
    public static boolean isPurchaseScreenBlocked() {
        return purchaseScreenShown;
    }

    public static void setPurchaseScreenShown(boolean shown) {
        purchaseScreenShown = shown;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        App.init(appContext);
        TermiusStorage.init(appContext);
        SessionManager.getInstance().init(appContext);
        PuttyKeyReader.register();
    }
}

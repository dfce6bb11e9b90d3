package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.res.Resources;

/**
 * The singleton that hands out the app's shared services. Set up by TermiusApplication.
 */
public class App {

    private static App instance;

    private final Context context;

    private App(Context context) {
        this.context = context;
    }

    static void init(Context context) {
        instance = new App(context);
    }

    public static App getInstance() {
        return instance;
    }

    public Resources getResources() {
        return context.getResources();
    }
}

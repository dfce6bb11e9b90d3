package com.server.auditor.ssh.client.utils;

import android.content.Context;

public final class StoreUtils {

    private StoreUtils() {
    }

    /** The app's page in the store that installed it. */
    public static String getStoreUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }
}

// A plain stand-in for the terminal library's crash reporter: nothing is sent anywhere, an
// exception handed to it is only written to the log.
package com.crystalnix.terminal.utils.reporting;

import android.util.Log;

public final class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();
    private final Client client = new Client();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public Client getClient() {
        return client;
    }

    public static final class Client {
        public void logException(Throwable throwable) {
            Log.w("CrashReporter", throwable);
        }
    }
}

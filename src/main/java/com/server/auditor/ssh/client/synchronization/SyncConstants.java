/*
 * Holds the date formats for the last sync time; both use the device's default locale, read once
 * when the class loads.
 */
package com.server.auditor.ssh.client.synchronization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SyncConstants {

    private SyncConstants() {
    }

    /** How the time of the last sync is stored and shown. */
    public static final class LastSyncTime {
        public static final DateFormat sLastSyncFormat =
                new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault());
        /**
         * Hours and minutes only, with no date.
         */
        public static final DateFormat sLastSyncFomratToday =
                new SimpleDateFormat("HH:mm", Locale.getDefault());

        private LastSyncTime() {
        }
    }
}

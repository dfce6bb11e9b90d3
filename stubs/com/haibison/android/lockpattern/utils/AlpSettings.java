// A replacement for the lock-pattern library's settings, which are not served; written from the
// app's one call (settings.preferences.SecurityPreferences): whether a created pattern is kept by
// the library so a later compare needs no pattern in its intent.
package com.haibison.android.lockpattern.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's own settings, kept in its own preferences file. */
public class AlpSettings {

    private static final String PREFERENCES_NAME = "lockpattern_settings";

    private AlpSettings() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Security settings: auto-saving the created pattern and the saved pattern itself. */
    public static class Security {
        private static final String AUTO_SAVE_PATTERN = "auto_save_pattern";
        private static final String SAVED_PATTERN = "saved_pattern";

        private Security() {
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            preferences(context).edit().putBoolean(AUTO_SAVE_PATTERN, autoSave).apply();
        }

        public static boolean isAutoSavePattern(Context context) {
            return preferences(context).getBoolean(AUTO_SAVE_PATTERN, false);
        }

        /** The pattern saved by the last create with auto-save on, or null. */
        public static char[] getPattern(Context context) {
            String pattern = preferences(context).getString(SAVED_PATTERN, null);
            return pattern != null ? pattern.toCharArray() : null;
        }

        public static void setPattern(Context context, char[] pattern) {
            preferences(context).edit().putString(SAVED_PATTERN, new String(pattern)).apply();
        }
    }
}

package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.R;

/** Whether the app lock (a PIN code or a lock pattern) is on, as set in the security settings. */
public class PasswordChecker {

    public static boolean isProtectionEnabled(Context context) {
        return isEnabled(context, R.string.settings_key_pin_code) || isPatternEnabled(context);
    }

    public static boolean isPatternEnabled(Context context) {
        return isEnabled(context, R.string.settings_key_lockpattern);
    }

    private static boolean isEnabled(Context context, int keyRes) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(keyRes), false);
    }
}

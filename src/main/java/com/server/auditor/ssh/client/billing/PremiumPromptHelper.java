/*
 * For a signed-out user, decides whether to open the premium features screen. It opens only when
 * the app was first installed more than MONTH_IN_MS ago and the time stored under
 * DATE_SHOWN_PROMPT_KEY is also older than that. Opening the screen stores the current time, so
 * further calls within the next MONTH_IN_MS return false.
 */
package com.server.auditor.ssh.client.billing;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity;

public class PremiumPromptHelper {

    // 30 days
    private static final long MONTH_IN_MS = 2592000000L;
    private static final String DATE_SHOWN_PROMPT_KEY = "date_shown_purchase_screen";

    private final AppCompatActivity activity;
    private final AppPreferences preferences;


    public PremiumPromptHelper(AppCompatActivity activity) {
        this.activity = activity;
        preferences = TermiusStorage.getInstance().getPreferences();
    }

    /**
     * A missing preference reads as 0, so the first check after the install window passes shows
     * the screen. If the package lookup fails, the method returns false and nothing is stored.
     */
    public boolean shouldShowPurchaseScreen() {
        if (TermiusStorage.getInstance().isUserAuthorized()) {
            return false;
        }
        try {
            long firstInstallTime = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            0).firstInstallTime;
            if (System.currentTimeMillis() - firstInstallTime > MONTH_IN_MS) {
                long lastShownTime = preferences.getLong(DATE_SHOWN_PROMPT_KEY, 0);
                if (System.currentTimeMillis() - lastShownTime > MONTH_IN_MS) {
                    preferences.edit().putLong(DATE_SHOWN_PROMPT_KEY, System
                            .currentTimeMillis()).apply();
                    openPremiumFeatures();
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void openPremiumFeatures() {
        TermiusPremiumFeaturesListActivity.start(activity);
    }
}

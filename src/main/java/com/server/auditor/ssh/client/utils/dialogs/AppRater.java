/*
 * Decides when to show the rate-the-app dialog from values kept in the app preferences: a launch
 * counter, the first-launch time, a never-show flag and the last reviewed version. showIfNeeded
 * records first-run values, then showIfDue shows the dialog once either threshold is reached. The
 * same editor is passed to the dialog and its button listener, which write the user's choice back
 * through it.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.ClientUtils;

public class AppRater {
    public static void showIfNeeded(final Context context) {
        if(TermiusStorage.getInstance().isRateDialogDisabled())
            return;

        AppPreferences preferences = TermiusStorage.getInstance().getPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // An empty stored version means none was recorded yet, so the current version is stored as
        // the baseline.
        String lastVersionReviewed = preferences.getString("last_reviewed_version", "");
        String currentVersion = ClientUtils.getAppVersionName(context);

        if ("".equals(lastVersionReviewed)) {
            editor.putString("last_reviewed_version", currentVersion);
            editor.apply();
        } else if (!lastVersionReviewed.equals(currentVersion)) {
            // reviewed version differs from the current one; nothing is done here
        }

        if (preferences.getBoolean("dontshowagain", false)) {
            return;
        }

        // A stored 0 means the first launch was never recorded, so the current time becomes the
        // start of the waiting period.
        long date_firstLaunch = preferences.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.apply();
        }

        showIfDue(context, editor, preferences);
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_app_rate, null);

        Button rateAndReviewButton = (Button) view.findViewById(R.id.rate_and_review_button);
        Button rateLaterButton = (Button) view.findViewById(R.id.rate_later_button);
        Button dontAskButton = (Button) view.findViewById(R.id.dont_ask_button);

        RateDialogClickListener rateDialogClickListener = new RateDialogClickListener(editor, context, dialog);
        rateAndReviewButton.setOnClickListener(rateDialogClickListener);
        rateLaterButton.setOnClickListener(rateDialogClickListener);
        dontAskButton.setOnClickListener(rateDialogClickListener);

        dialog.setView(view);
        dialog.setOnDismissListener(new RateDialogDismissListener(editor));
        dialog.show();
    }

    private static void showIfDue(final Context context, SharedPreferences.Editor editor, AppPreferences preferences) {
        long date_firstLaunch = preferences.getLong("date_firstlaunch", 0);
        long date_currTime = System.currentTimeMillis();
        int launch_count = preferences.getInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0);
        // Either threshold is enough on its own. A count of 19 with less than 2592000000 ms
        // elapsed shows nothing, while a count of 20 shows the dialog regardless of elapsed time.
        if (launch_count >= 20 || date_currTime - date_firstLaunch >= 2592000000L) {
            showRateDialog(context, editor);
        }

        // Writes any pending edits on the shared editor. show does not block, so this runs while
        // the dialog is still open.
        editor.apply();
    }

    /**
     * Adds one to the stored launch count, starting from 0 when the key is missing.
     */
    public static void incrementLaunchCount(AppPreferences preferences) {
        int launch_count = preferences.getInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0) + 1;
        preferences.edit().putInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", launch_count).apply();
    }

    /**
     * Restarts both thresholds by setting the count to 0 and the first-launch time to now. The
     * next prompt then waits for 20 more launches or the full interval.
     */
    static void resetLaunchCount(SharedPreferences.Editor editor) {
        editor.putInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0);
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        editor.apply();
    }
}

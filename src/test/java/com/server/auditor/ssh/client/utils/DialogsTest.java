package com.server.auditor.ssh.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.dialogs.AppRater;
import com.server.auditor.ssh.client.utils.dialogs.BellSettingsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate prompt and the bell settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static final String LAUNCH_COUNT = "com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count";

    private Activity activity;
    private AppPreferences preferences;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preferences = TermiusStorage.getInstance().getPreferences();
    }

    private AlertDialog promptAfterLaunches(int launches) {
        ShadowAlertDialog.reset();
        for (int i = 0; i < launches; i++) {
            AppRater.incrementLaunchCount(preferences);
        }
        AppRater.showIfNeeded(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratePromptComesAfterTwentyLaunchesAndLaterStartsOver() {
        assertNull(promptAfterLaunches(19));
        AlertDialog dialog = promptAfterLaunches(1);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.rate_later_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, preferences.getInt(LAUNCH_COUNT, -1));
        assertNull(promptAfterLaunches(5));
    }

    @Test
    public void ratePromptComesThirtyDaysAfterTheFirstLaunch() {
        preferences.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 31L * 86_400_000L).apply();
        assertTrue(promptAfterLaunches(0).isShowing());
    }

    @Test
    public void rateOpensTheStoreAndNeverAsksAgain() {
        AlertDialog dialog = promptAfterLaunches(20);
        dialog.findViewById(R.id.rate_and_review_button).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.server.auditor.ssh.client", store.getDataString());
        assertTrue(preferences.getBoolean("dontshowagain", false));
        assertNull(promptAfterLaunches(20));
    }

    @Test
    public void dontAskStopsThePrompt() {
        promptAfterLaunches(20).findViewById(R.id.dont_ask_button).performClick();
        assertNull(promptAfterLaunches(20));
    }

    @Test
    public void bellSettingsReportTheCheckedBoxes() {
        preferences.edit().putBoolean("bell_sound", false).apply();
        boolean[] reported = new boolean[3];
        BellSettingsDialog settings = new BellSettingsDialog(activity);
        settings.setListener((enabled, vibration, sound) -> {
            reported[0] = enabled;
            reported[1] = vibration;
            reported[2] = sound;
        });
        AlertDialog dialog = settings.buildDialog();
        dialog.show();

        CheckBox enabled = dialog.findViewById(R.id.checkBoxForEnabled);
        CheckBox vibration = dialog.findViewById(R.id.checkBoxForVibration);
        CheckBox sound = dialog.findViewById(R.id.checkBoxForSound);
        assertTrue(enabled.isChecked());
        assertFalse(sound.isChecked());

        enabled.setChecked(false);
        assertFalse(vibration.isEnabled());
        assertFalse(sound.isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reported[0]);
        assertTrue(reported[1]);
        assertFalse(reported[2]);
    }
}

/*
 * Drives the launcher's Settings section under Robolectric. Each test opens it from the navigation
 * drawer, takes the preference fragment nested in the settings host fragment and taps rows by
 * their title after forcing the list to lay out. Values are checked in the default shared
 * preferences and through PasswordChecker. PIN tests run the PIN screen from the intent the
 * launcher started for a result, type each PIN in turn and hand the result code back, so the
 * settings react as they would to the real screen. Lock timer tests drive the launcher's lifecycle
 * through its controller while the main looper's clock advances.
 */
package com.server.auditor.ssh.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.PasswordChecker;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.settings.terminal.FontSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import core.terminal.engine.colors.ColorSchemes;

import java.time.Duration;
import java.util.Collections;

/** The Settings section: connection values typed into their dialog, and the app-lock PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so the lock timer tests can pause, stop, restart or destroy the same launcher.
     */
    private ActivityController<SshNavigationDrawerActivity> controller;
    private SshNavigationDrawerActivity launcher;
    private SettingsPreferenceFragment settings;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        launcher = controller.get();
        // The drawer click only queues the fragment change; the idle below commits it.
        launcher.findViewById(R.id.nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsHostFragment host = (SettingsHostFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The preference fragment is taken as the first child of the host fragment.
        settings = (SettingsPreferenceFragment) host.getChildFragmentManager().getFragments().get(0);
    }

    private static SharedPreferences prefs() {
        // The same default preferences file the preference screen writes, so literal keys such as
        // keep_alive_interval can be read back.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps the settings row with this title. */
    private void tapRow(int titleRes) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = settings.getListView();
        // Only rows that are laid out count as children, so the 8000 px height has to fit every
        // row; a row below it would end in the AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares characters, so a styled title still matches the plain string.
            if (title != null && launcher.getString(titleRes).contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no laid-out row carries the title.
        throw new AssertionError("no row " + launcher.getString(titleRes));
    }

    private AlertDialog typeKeepAliveInterval(String text) {
        tapRow(R.string.settings_keep_alive_interval_title);
        // The latest alert dialog is the one the row just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.editTextPreference)).setText(text);
        // On a refused value the dialog stays open with an error instead of closing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private CheckBoxPreference pinPreference() {
        return settings.findPreference(launcher.getString(R.string.settings_key_pin_code));
    }

    /** Taps the PIN row: the PIN screen it opens. */
    private Intent tapPinRow() {
        tapRow(R.string.settings_use_pin_code_title);
        // Each read consumes one started-for-result record, so every tap has to be followed by
        // exactly one read.
        Intent pinScreen = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(PinScreenActivity.class.getName(), pinScreen.getComponent().getClassName());
        return pinScreen;
    }

    /** Runs the PIN screen with the PINs typed in turn, and hands its answer back to the settings. */
    private int runPinScreen(Intent pinScreen, String... pins) {
        // A new activity is built on each call, even from the same intent, so every run starts
        // from the first step.
        PinScreenActivity screen = Robolectric.buildActivity(PinScreenActivity.class, pinScreen).setup().get();
        for (String pin : pins) {
            ((TextView) screen.findViewById(R.id.pin_code_edit_text)).setText(pin);
            // One OK per PIN: setting takes the new PIN and its repeat, changing takes the current
            // one, then the new one twice.
            screen.findViewById(R.id.pin_screen_ok_button).performClick();
        }
        // A screen still open after all PINs is counted as cancelled, as when the user leaves it;
        // for example a single wrong 4321 leaves it open and gives RESULT_CANCELED.
        int resultCode = screen.isFinishing() ? shadowOf(screen).getResultCode() : Activity.RESULT_CANCELED;
        // The result goes back to the launcher keyed to the intent it started, and the idle lets
        // the resulting preference update run.
        shadowOf(launcher).receiveResult(pinScreen, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return resultCode;
    }

    @Test
    public void keepAliveIntervalTypedInItsDialogIsStored() {
        AlertDialog dialog = typeKeepAliveInterval("30");
        assertFalse(dialog.isShowing());
        // The value is stored as the string 30, and the row's summary shows it with its unit.
        assertEquals("30", prefs().getString("keep_alive_interval", null));
        assertEquals("30 seconds", settings.findPreference(launcher.getString(R.string.settings_key_keep_alive_interval)).getSummary().toString());
    }

    @Test
    public void keepAliveIntervalBelowOneIsRefused() {
        // 0 is below the minimum of 1, so the dialog stays open with the invalid_params error.
        AlertDialog dialog = typeKeepAliveInterval("0");
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.invalid_params),
                String.valueOf(((TextView) dialog.findViewById(R.id.editTextPreference)).getError()));
        // contains is false only if nothing at all was written, not merely if the old value was
        // kept.
        assertFalse(prefs().contains("keep_alive_interval"));
    }

    @Test
    public void pinSetInTheSecuritySettingsTurnsTheAppLockOnAndIsAskedForToTurnItOff() {
        Intent setCode = tapPinRow();
        // With the lock off, the row asks the PIN screen to set a new code.
        assertEquals("pin_screen_action_set_code", setCode.getAction());
        assertEquals(Activity.RESULT_OK, runPinScreen(setCode, "1234", "1234"));
        assertTrue(pinPreference().isChecked());
        assertTrue(PasswordChecker.isProtectionEnabled(launcher));

        // Turning it off asks for the PIN: a wrong one leaves the lock on, the right one turns it off.
        Intent confirm = tapPinRow();
        // With the lock on, the same row asks the PIN screen to confirm the current code.
        assertEquals("pin_screen_action_confirm", confirm.getAction());
        assertEquals(Activity.RESULT_CANCELED, runPinScreen(confirm, "4321"));
        // A cancelled confirm leaves the checkbox and the lock as they were.
        assertTrue(pinPreference().isChecked());
        assertEquals(Activity.RESULT_OK, runPinScreen(tapPinRow(), "1234"));
        assertFalse(pinPreference().isChecked());
        assertFalse(PasswordChecker.isProtectionEnabled(launcher));
    }

    @Test
    public void newPinThatDiffersOnRepeatLeavesTheAppLockOff() {
        assertEquals(Activity.RESULT_CANCELED, runPinScreen(tapPinRow(), "1234", "9999"));
        assertFalse(pinPreference().isChecked());
        assertFalse(PasswordChecker.isProtectionEnabled(launcher));
    }

    @Test
    public void changingThePinAsksForTheCurrentOneFirst() {
        // Sets 1234 first, so that a current code exists to be asked for.
        runPinScreen(tapPinRow(), "1234", "1234");
        tapRow(R.string.settings_change_pin_code_title);
        Intent change = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // 5678 is not the current code, so the first step refuses it and the screen never
        // finishes.
        assertEquals(Activity.RESULT_CANCELED, runPinScreen(change, "5678", "5678", "5678"));
        assertEquals(Activity.RESULT_OK, runPinScreen(change, "1234", "5678", "5678"));
        // Turning the lock off with 5678 proves the change stored the new code.
        assertEquals(Activity.RESULT_OK, runPinScreen(tapPinRow(), "5678"));
        assertFalse(pinPreference().isChecked());
    }

    /** The lock screen (PIN confirm) the launcher started since the last look (it may start others), or null. */
    private Intent lockScreen() {
        // Drains the started-activity queue, skipping other launches; intents consumed here are
        // gone for later reads.
        for (Intent started; (started = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            if (PinScreenActivity.ACTION_CONFIRM.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void appLockIsAskedForOnReturnAfterItsTimerAndAWrongPinKeepsTheAppLocked() {
        runPinScreen(tapPinRow(), "1234", "1234");
        prefs().edit().putString(launcher.getString(R.string.settings_key_pin_code_timer), "1").apply();
        shadowOf((ActivityManager) launcher.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        // Returning at once comes before the timer runs out, so no lock screen is expected.
        controller.pause().stop().restart().resume();
        assertEquals(null, lockScreen());
        controller.pause().stop();
        // Six seconds of main-looper time pass while the launcher is stopped, so the following
        // return is expected to ask for the PIN.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.restart().resume();
        // A wrong PIN is refused (the screen stays); leaving the lock screen closes the app, still locked.
        assertEquals(Activity.RESULT_CANCELED, runPinScreen(lockScreen(), "4321"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void appLockIsAskedForWhenTheLauncherIsCreatedAnewAfterItsTimer() {
        runPinScreen(tapPinRow(), "1234", "1234");
        prefs().edit().putString(launcher.getString(R.string.settings_key_pin_code_timer), "1").apply();
        shadowOf((ActivityManager) launcher.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The field is replaced, so lockScreen reads the activities started by the new launcher.
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        Intent lock = lockScreen();
        assertNotNull(lock);
        assertEquals(PinScreenActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void changingThePinWithOnlyTheLockPatternOnAnswersNoAndStoresNoPin() {
        // Only the lock pattern flag is set and no PIN exists, and the change screen is opened
        // directly instead of from a row.
        prefs().edit().putBoolean(launcher.getString(R.string.settings_key_lockpattern), true).apply();
        Intent change = new Intent(PinScreenActivity.ACTION_CHANGE_CODE, null, launcher, PinScreenActivity.class);
        PinScreenActivity screen = Robolectric.buildActivity(PinScreenActivity.class, change).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The empty default makes a missing key read as length 0, so a stored PIN of any length
        // would fail this check.
        assertEquals(0, TermiusStorage.getInstance().getKeyValueStorage().getBytes(PinScreenActivity.PIN_CODE_KEY, new byte[0]).length);
    }

    @Test
    public void colorSchemeChosenInTheTerminalSettingsIsStoredAsTheDefault() {
        tapRow(R.string.settings_color_scheme_title);
        FontSettingsFragment editor = (FontSettingsFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The last scheme in the list is picked, and the same index is selected in the spinner.
        String scheme = ColorSchemes.NAMES.get(ColorSchemes.NAMES.size() - 1);
        ((Spinner) editor.getView().findViewById(R.id.choose_color_scheme_spinner)).setSelection(ColorSchemes.NAMES.size() - 1);
        // Lets the spinner's selection reach the editor before Save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // Save stores the scheme and leaves the editor, returning to the settings host.
        shadowOf(launcher).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(scheme, prefs().getString("color_scheme_settings", null));
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsHostFragment);
        // The row's summary is checked only by its prefix, which starts with the chosen scheme's
        // name.
        assertTrue(settings.findPreference(launcher.getString(R.string.settings_key_color_scheme)).getSummary().toString().startsWith(scheme + "/8/"));
    }

    @Test
    public void lockPatternWithoutPremiumOpensThePremiumScreenAndStaysOff() {
        // Without premium, tapping the lock pattern row opens the onboarding screen for a result
        // instead of turning the pattern on.
        tapRow(R.string.settings_use_lock_pattern_title);
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(((CheckBoxPreference) settings.findPreference(launcher.getString(R.string.settings_key_lockpattern))).isChecked());
        assertFalse(PasswordChecker.isPatternEnabled(launcher));
    }
}

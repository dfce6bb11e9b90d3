/*
 * Runs the security settings: fingerprint unlock, PIN code, lock pattern, changing the active
 * lock, the lock timer, identity syncing and analytics. Each lock change is a two-step flow: a
 * handler stores a Runnable under a request code in pendingCallbacks and launches the PIN or
 * pattern screen through the IntentLauncher. When the result reaches onActivityResult, the
 * Runnable runs on success and is dropped either way. The public on... methods set the two lock
 * checkboxes, some delete the stored code of a lock turned off, and all refresh the dependent
 * entries. setLauncher and initPreferences must run before any click or change arrives.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;

public class SecurityPreferences extends BasePreferenceHandler implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * The request code given to launch is the key of the pending callback, so the result has to
     * come back to onActivityResult with that same code.
     */
    public interface IntentLauncher {
        void launch(Intent intent, int requestCode);
    }

    private IntentLauncher launcher;

    /**
     * Extra name under which the current theme id is handed to the lock pattern screen.
     */
    private final String themeIdKey = "theme_id";

    //Fingerprint
    private CheckBoxPreference touchIdPreference;
    /**
     * Recomputed by updateFingerprintPreference only on API 23 and up with the fingerprint
     * permission granted and a manager present; otherwise it keeps its last value, false at first.
     */
    private boolean fingerprintAvailable = false;

    //Pin screen
    private CheckBoxPreference pinCodePreference;
    private CheckBoxPreference lockPatternPreference;

    private Preference changePinPreference;
    private ListPreference pinTimerPreference;
    /**
     * Labels from R.array.time_pin_code, loaded in initPreferences and indexed by the stored timer
     * value.
     */
    private String[] timeValues;

    //Sync identities
    private CheckBoxPreference syncIdentitiesPreference;
    
    // GA
    private CheckBoxPreference sendGaPreference;

    /**
     * Maps request codes to the action to run after that screen succeeds; a second registration
     * under the same code, such as 1003 from the change entry or from disabling the pattern,
     * replaces the first.
     */
    private SparseArray<Runnable> pendingCallbacks = new SparseArray<>();

    public SecurityPreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    /**
     * On RESULT_OK the registered Runnable, or the empty fallback when none was registered, is
     * posted to a Handler on the calling thread's looper, so it runs after onActivityResult has
     * returned. The entry is removed for every result, so a cancelled screen leaves no callback to
     * fire later.
     */
    private void handlePinResult(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK)
            new Handler().post(pendingCallbacks.get(requestCode, SecurityPreferences::runSimpleOperation));
        pendingCallbacks.remove(requestCode);
    }

    /**
     * Empty fallback so the Handler always receives a Runnable.
     */
    private static void runSimpleOperation() {
    }

    private void addPendingCallback(int requestCode, Runnable runnable) {
        pendingCallbacks.put(requestCode, runnable);
    }

    /**
     * Only the lock-pattern action is matched by name. Every other action opens the PIN screen
     * with that action, so "pin_screen_action_change_code" asks for the current PIN first.
     */
    private void launchPinScreen(String action, int requestCode) {
        if (action.equals("pin_screen_action_set_lock_pattern")) {
            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, context, LockPatternActivity.class);
            intent.putExtra(themeIdKey, TermiusStorage.getInstance().getThemeId());
            launcher.launch(intent, requestCode);
        } else {
            Intent newIntent = new Intent(context, PinScreenActivity.class);
            newIntent.setAction(action);
            launcher.launch(newIntent, requestCode);
        }
    }

    /**
     * newValue is an index into timeValues and must be within its range; 0 and 21 show the label
     * alone, and any other index goes through the summary format, so 5 shows timeValues[5] inside
     * that text.
     */
    private void updateTimeSummary(int newValue) {
        if (newValue == 21 || newValue == 0) {
            pinTimerPreference.setSummary(timeValues[newValue]);
        } else {
            pinTimerPreference.setSummary(String.format(context.getString(R.string.settings_pin_code_time_summary_format), timeValues[newValue]));
        }
    }

    /**
     * The titles follow the PIN code when pinCodePreference.isChecked() holds, and the pattern otherwise.
     * When neither lock is checked, the titles are reset to the PIN wording before the two
     * entries are removed.
     */
    private void updatePinPreferences() {
        boolean pinScreenEnabled = pinCodePreference.isChecked() || lockPatternPreference.isChecked();
        if (pinScreenEnabled) {
            // Fingerprint availability is rechecked only while a lock is on; with both locks off
            // the fingerprint entry is left as it was.
            updateFingerprintPreference();
            preferenceCategory.addPreference(changePinPreference);
            preferenceCategory.addPreference(pinTimerPreference);
            if (pinCodePreference.isChecked()) {
                changePinPreference.setTitle(R.string.settings_change_pin_code_title);
                pinTimerPreference.setTitle(R.string.pin_code_time);
            } else {
                changePinPreference.setTitle(R.string.change_lock_pattern);
                pinTimerPreference.setTitle(R.string.lock_pattern_time);
            }
        } else {
            changePinPreference.setTitle(R.string.settings_change_pin_code_title);
            pinTimerPreference.setTitle(R.string.pin_code_time);
            preferenceCategory.removePreference(changePinPreference);
            preferenceCategory.removePreference(pinTimerPreference);
        }
    }

    /**
     * A PIN counts as stored when "pin_screen_intent_code" holds at least one byte; a missing key
     * falls back to the empty array and gives false.
     */
    private boolean hasPinCode() {
        byte[] pinArray = TermiusStorage.getInstance().getKeyValueStorage().getBytes("pin_screen_intent_code", new byte[0]);
        return pinArray.length > 0;
    }

    private void initSendGaPreference() {
        sendGaPreference = (CheckBoxPreference) findPreference(R.string.settings_key_enable_sending_ga);

        preferences.getBoolean(context.getString(R.string.settings_key_enable_sending_ga), false);
        // The analytics box always starts unchecked here.
        sendGaPreference.setChecked(false);

        sendGaPreference.setOnPreferenceChangeListener(this);
        preferenceCategory.addPreference(sendGaPreference);
    }

    private void updateFingerprintPreference() {
        // FingerprintManager exists only from API 23 (M); availability needs the permission, a
        // manager, detected hardware and at least one enrolled fingerprint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            boolean permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted && manager != null)
                fingerprintAvailable = manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }

        if (fingerprintAvailable) {
            preferenceCategory.addPreference(touchIdPreference);
            // Outside pro mode the entry stays visible but greyed out, with an italic upgrade hint
            // as its summary.
            if (!TermiusStorage.getInstance().isProModeActive()) {
                SpannableString touchIdCharSequence = new SpannableString(context.getString(R.string.settings_use_touch_id_title));
                touchIdCharSequence.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, touchIdCharSequence.length(), 0);                touchIdPreference.setTitle(touchIdCharSequence);

                SpannableString upgradeToProString = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
                // Underlines the first 18 characters of the upgrade text, which must be at least
                // that long or setSpan throws IndexOutOfBoundsException; the same holds for the
                // two other upgrade hints below.
                upgradeToProString.setSpan(new UnderlineSpan(), 0, 18, 0);
                upgradeToProString.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradeToProString.length(), 0);
                upgradeToProString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, upgradeToProString.length(), 0);

                touchIdPreference.setSummary(upgradeToProString);
            }
        } else {
            preferenceCategory.removePreference(touchIdPreference);
        }
    }

    private void initPinPreferences() {
        touchIdPreference = (CheckBoxPreference) findPreference(R.string.settings_key_touch_id);
        pinCodePreference = (CheckBoxPreference) findPreference(R.string.settings_key_pin_code);
        lockPatternPreference = (CheckBoxPreference) findPreference(R.string.settings_key_lockpattern);

        changePinPreference = findPreference(R.string.settings_key_change_code);

        pinTimerPreference = (ListPreference) findPreference(R.string.settings_key_pin_code_timer);


        // Runs before the PIN check so the fingerprint entry is settled even when
        // updatePinPreferences below finds no lock on.
        updateFingerprintPreference();

        // setChecked receives true only if a PIN is actually stored, so a leftover flag with no stored code
        // does not survive initialisation.
        pinCodePreference.setChecked(hasPinCode() && pinCodePreference.isChecked());

        // Called after the PIN box is corrected so the change and timer entries match the real
        // lock state.
        updatePinPreferences();

        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();

        // Stored codes are kept only for a lock whose checkbox is checked; the other lock's code
        // is deleted here.
        if (!pinCodePreference.isChecked())
            keyValueStorage.remove("pin_screen_intent_code");

        if (!lockPatternPreference.isChecked())
            keyValueStorage.remove("pin_screen_lock_code");

        // Outside pro mode the pattern entry is greyed with an upgrade hint instead of being
        // removed; onPreferenceChange then unchecks it and opens onboarding.
        if (TermiusStorage.getInstance().isProModeActive()) {
            preferenceCategory.addPreference(lockPatternPreference);
        } else {
            SpannableString lockPatternCharSequence = new SpannableString(context.getString(R.string.settings_use_lock_pattern_title));
            lockPatternCharSequence.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, lockPatternCharSequence.length(), 0);
            lockPatternPreference.setTitle(lockPatternCharSequence);

            SpannableString upgradeToProString = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            upgradeToProString.setSpan(new UnderlineSpan(), 0, 18, 0);
            upgradeToProString.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradeToProString.length(), 0);
            upgradeToProString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, upgradeToProString.length(), 0);

            lockPatternPreference.setSummary(upgradeToProString);
        }

        // Listeners are attached only once the boxes and stored codes have been brought into line
        // above.
        touchIdPreference.setOnPreferenceChangeListener(this);
        pinCodePreference.setOnPreferenceChangeListener(this);
        lockPatternPreference.setOnPreferenceChangeListener(this);
        pinTimerPreference.setOnPreferenceChangeListener(this);
        changePinPreference.setOnPreferenceClickListener(this);

        // The timer is stored as a string, "5" by default, and parsed with Integer.valueOf, which
        // throws NumberFormatException on non-numeric text; "5" selects timeValues[5].
        String timeValue = preferences.getString(pinTimerPreference.getKey(), "5");
        if (timeValue != null) {
            updateTimeSummary(Integer.valueOf(timeValue));
        }

        // Makes the lock pattern library keep the patterns it creates.
        com.haibison.android.lockpattern.utils.AlpSettings.Security.setAutoSavePattern(context, true);
    }

    private void initSyncIdentitiesPreference() {
        syncIdentitiesPreference = (CheckBoxPreference) findPreference(R.string.settings_key_sync_identities);
        // Identity syncing defaults to on when nothing is stored; outside pro mode the box is
        // forced off below and shown greyed with an upgrade hint.
        boolean sync = preferences.getBoolean(context.getString(R.string.settings_key_sync_identities), true);
        syncIdentitiesPreference.setChecked(sync);
        syncIdentitiesPreference.setOnPreferenceChangeListener(this);

        if (TermiusStorage.getInstance().isProModeActive()) {
            preferenceCategory.addPreference(syncIdentitiesPreference);
        } else {
            SpannableString upgradeToProCharSequence = new SpannableString(context.getString(R.string.title_prefs_sync_key));
            upgradeToProCharSequence.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, upgradeToProCharSequence.length(), 0);
            syncIdentitiesPreference.setTitle(upgradeToProCharSequence);

            SpannableString upgradeToProString = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            upgradeToProString.setSpan(new UnderlineSpan(), 0, 18, 0);
            upgradeToProString.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradeToProString.length(), 0);
            upgradeToProString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, upgradeToProString.length(), 0);

            syncIdentitiesPreference.setSummary(upgradeToProString);

            syncIdentitiesPreference.setChecked(false);
        }
    }


    @Override
    public void initPreferences() {
        // Loaded first because initPinPreferences ends by indexing timeValues through
        // updateTimeSummary.
        timeValues = context.getResources().getStringArray(R.array.time_pin_code);
        initPinPreferences();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1001 (new pattern) and 1002 (changed pattern) return the drawn pattern as
        // a char array in EXTRA_PATTERN; on success data must carry it, and it is saved as UTF-8
        // bytes under "pin_screen_lock_code" before any callback runs.
        if ((requestCode == 1001 || requestCode == 1002) && resultCode == Activity.RESULT_OK) {
            //Get & save lock pattern code
            char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
            String value = String.valueOf(pattern);
            KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
            keyValueStorage.putBytes("pin_screen_lock_code", value.getBytes(kotlin.text.Charsets.UTF_8));
        }
        // The callback is only posted, so this refresh sees the checkboxes as they were before the
        // callback acts.
        handlePinResult(requestCode, resultCode);
        updatePinPreferences();
    }

    /**
     * Must be set before any lock action, since every launch goes through this launcher.
     */
    public void setLauncher(IntentLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // With the PIN on, the PIN screen's change action runs under 1005 with no callback, so
        // success only triggers the empty fallback; with the pattern on, the PIN screen's confirm
        // action runs under 1003 and ConfirmPinCallback follows on success.
        if (preference == changePinPreference)
            if (pinCodePreference.isChecked()) {
                launchPinScreen("pin_screen_action_change_code", 1005);
            } else if (lockPatternPreference.isChecked()) {
                addPendingCallback(1003, new ConfirmPinCallback(this));
                Intent intent = new Intent(context, PinScreenActivity.class);
                intent.setAction("pin_screen_action_confirm");
                launcher.launch(intent, 1003);
            }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Outside pro mode the box is left unchanged and onboarding opens with code 106; context
        // must be an AppCompatActivity or the cast throws ClassCastException.
        if (preference == touchIdPreference) {
            if (TermiusStorage.getInstance().isProModeActive()) {
                touchIdPreference.setChecked((Boolean) newValue);
            } else {
                OnboardingActivity.start((AppCompatActivity) context, 106);
            }
        } else if (preference == pinCodePreference) {
            // Turning the PIN on with a pattern active opens a confirm screen first (1013,
            // ChangeLockPatternCallback), otherwise the set-code screen (1004, SetPinCallback);
            // turning it off needs confirmation (1006, DisablePinConfirmCallback). The box itself
            // is not changed here, as this method returns false.
            if ((boolean) newValue) {
                if (lockPatternPreference.isChecked()) {
                    //Need confirm lock pattern
                    addPendingCallback(1013, new ChangeLockPatternCallback(this));
                    Intent intent = new Intent(context, PinScreenActivity.class);
                    intent.setAction("pin_screen_action_confirm");
                    launcher.launch(intent, 1013);
                } else {
                    addPendingCallback(1004, new SetPinCallback(this));
                    launchPinScreen("pin_screen_action_set_code", 1004);
                }
                //Need disable pin code
            } else {
                addPendingCallback(1006, new DisablePinConfirmCallback(this));
                //Call confirm pin code pattern
                Intent intent = new Intent(context, PinScreenActivity.class);
                intent.setAction("pin_screen_action_confirm");
                launcher.launch(intent, 1006);
            }
            // Runs with the checkboxes unchanged, since the screen launched above has not returned
            // yet.
            updatePinPreferences();
        } else if (preference == lockPatternPreference) {
            if (TermiusStorage.getInstance().isProModeActive()) {
                // Enabling the pattern while the PIN is on first confirms the PIN (1016,
                // DisablePinCallback); otherwise the pattern screen opens at 1001. Disabling
                // compares the current pattern at 1003.
                if ((boolean) newValue) {
                    //Need enable lock pattern screen
                    if (pinCodePreference.isChecked()) {
                        //Need confirm enabled pin
                        addPendingCallback(1016, new DisablePinCallback(this));
                        Intent intent = new Intent(context, PinScreenActivity.class);
                        intent.setAction("pin_screen_action_confirm");
                        launcher.launch(intent, 1016);
                    } else {
                        addPendingCallback(1001, new SetLockPatternCallback(this));
                        launchPinScreen("pin_screen_action_set_lock_pattern", 1001);
                    }

                } else {
                    //Need confirm lock pattern screen before disabled pattern
                    addPendingCallback(1003, new DisableLockPatternCallback(this));
                    Intent lockPatternIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);
                    lockPatternIntent.putExtra(themeIdKey, TermiusStorage.getInstance().getThemeId());
                    launcher.launch(lockPatternIntent, 1003);
                }
                updatePinPreferences();
            } else {
                // Outside pro mode the tap is undone and onboarding opens with code 112.
                lockPatternPreference.setChecked(false);
                OnboardingActivity.start((AppCompatActivity) context, 112);
            }
        } else if (preference == pinTimerPreference) {
            // The timer string is saved by hand, the list value set, and the summary shown for its
            // index, so "5" shows timeValues[5].
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(preference.getKey(), (String) newValue).apply();
            ((ListPreference) preference).setValue((String) newValue);
            updateTimeSummary(Integer.valueOf((String) newValue));
        } else if (preference == syncIdentitiesPreference) {
            if (TermiusStorage.getInstance().isProModeActive()) {
                syncIdentitiesPreference.setChecked((Boolean) newValue);

                // The changed setting is sent through the sync service helper first; turning
                // syncing on also starts a full sync.
                SASettings settings = new SASettings(context);
                App.getInstance().getSyncServiceHelper().putSettingsFirstly(settings);

                if ((Boolean) newValue) {
                    ContentValues syncKeysSettings = new ContentValues();
                    syncKeysSettings.put("status", 1);

                    // The keys go up again with the next full sync.
                    App.getInstance().getSyncServiceHelper().startFullSync();
                }
            } else {
                OnboardingActivity.start((AppCompatActivity) context, 105);
            }
        } else if (preference == sendGaPreference){
            // The box takes the new value here, since returning false would otherwise leave it
            // unchanged.
            if ((Boolean) newValue){
                sendGaPreference.setChecked(true);
            } else {
                sendGaPreference.setChecked(false);
            }
        }
        // Returning false keeps the framework from storing newValue; the branches above apply any
        // change explicitly.
        return false;
    }

    /**
     * Makes the PIN the only lock and deletes the stored pattern; the stored PIN is kept.
     */
    public void onSwitchToPin() {
        pinCodePreference.setChecked(true);
        lockPatternPreference.setChecked(false);
        TermiusStorage.getInstance().getKeyValueStorage().remove("pin_screen_lock_code");
        updatePinPreferences();
    }

    /**
     * Mirror of onSwitchToPin: the pattern becomes the only lock and the stored PIN is deleted.
     */
    public void onSwitchToLockPattern() {
        lockPatternPreference.setChecked(true);
        pinCodePreference.setChecked(false);
        TermiusStorage.getInstance().getKeyValueStorage().remove("pin_screen_intent_code");
        updatePinPreferences();
    }

    /**
     * Opens the PIN screen to set a new code under 1004 with ResetPinCallback, replacing whatever
     * was registered under 1004.
     */
    public void onSetPinCode() {
        addPendingCallback(1004, new ResetPinCallback(this));
        launchPinScreen("pin_screen_action_set_code", 1004);
    }

    /**
     * Unlike onSwitchToPin, this leaves any stored pattern code in place; initPinPreferences
     * removes it on a later run if the pattern box is still unchecked.
     */
    public void onPinEnabled() {
        pinCodePreference.setChecked(true);
        if (lockPatternPreference.isChecked())
            lockPatternPreference.setChecked(false);
        updatePinPreferences();
    }

    /**
     * Clears the box and the stored PIN bytes, so hasPinCode then returns false.
     */
    public void onPinDisabled() {
        pinCodePreference.setChecked(false);
        TermiusStorage.getInstance().getKeyValueStorage().remove("pin_screen_intent_code");
        updatePinPreferences();
    }

    /**
     * Under 1001 onActivityResult saves the new pattern before ConfirmLockPatternCallback runs.
     */
    public void onSetLockPattern() {
        addPendingCallback(1001, new ConfirmLockPatternCallback(this));
        launchPinScreen("pin_screen_action_set_lock_pattern", 1001);
    }

    /**
     * Leaves the stored PIN bytes in place, unlike onSwitchToLockPattern.
     */
    public void onLockPatternEnabled() {
        lockPatternPreference.setChecked(true);
        pinCodePreference.setChecked(false);
        updatePinPreferences();
    }

    /**
     * Clears the box and the stored pattern.
     */
    public void onLockPatternDisabled() {
        lockPatternPreference.setChecked(false);
        TermiusStorage.getInstance().getKeyValueStorage().remove("pin_screen_lock_code");
        updatePinPreferences();

    }

    /**
     * No callback is registered for 1002; on success onActivityResult still saves the new pattern
     * and the empty fallback runs.
     */
    public void onLockPatternChangeRequested() {
        launchPinScreen("pin_screen_action_set_lock_pattern", 1002);
    }
}

package com.server.auditor.ssh.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.PasswordChecker;
import com.server.auditor.ssh.client.navigation.HotkeyHandler.HotkeyHost;
import com.server.auditor.ssh.client.events.connections.ClosingTimeoutEvent;
import com.server.auditor.ssh.client.events.connections.ConnectionsBroadcastEvent;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.ui.layout.LayoutUtil;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.List;

/**
 * Base for the app's activities. It routes key events through handleHotkey and hides window
 * content while paused. It also reports leaving the foreground through the event bus, a broadcast
 * and the is_app_goes_from_bg preference.
 */
public abstract class SshBaseFragmentActivity extends TransparentStatusBarActivity implements HotkeyHost {

    protected AppPreferences preferences;

    /** Request code of the app lock asked for when the app comes back. */
    private static final int REQUEST_APP_LOCK = 1210;

    private void setBackgroundWhite(View view) {
        int white = getResources().getColor(R.color.white);
        view.setBackgroundColor(white);
    }

    /**
     * A null process list counts as background. The app is foreground only when a process named
     * exactly as the package has foreground importance.
     */
    public static boolean isAppInBackground(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return true;
        }
        final String packageName = activity.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return false;
            }
        }
        return true;
    }

    protected void flattenLayout(View layout, ViewGroup container) {
        LayoutUtil.applyDefaultMargin(layout, container);
    }

    // HotkeyHost answers of an activity without sections or a side panel; the drawer overrides them.

    @Override
    public String getHotkeyString(int index) {
        return "";
    }

    @Override
    public void openQuickConnect() {
    }

    @Override
    public String getResourceString(int resId) {
        return getString(resId);
    }

    @Override
    public String getSwitchTargetName() {
        return "";
    }

    @Override
    public boolean isSidePanelOpen() {
        return false;
    }

    @Override
    public void showKeyboardHelp() {
        showHotkeysHint();
    }

    /**
     * Subclasses override this to consume hotkeys. Returning true stops normal dispatch.
     */
    protected boolean handleHotkey(KeyEvent event) {
        return false;
    }

    /**
     * Inflates layoutResId into content_frame of the shared toolbar container. The white
     * background is skipped on tablets.
     */
    protected void setContentLayout(int layoutResId) {
        setContentView(R.layout.toolbar_scroll_activity_container);

        ViewGroup flContentView = (ViewGroup) findViewById(R.id.content_frame);
        View.inflate(this, layoutResId, flContentView);

        View rootView = findViewById(R.id.rootContentView);
        if (rootView != null && !getResources().getBoolean(R.bool.isTablet)) {
            setBackgroundWhite(rootView);
        }

        flattenLayout(findViewById(R.id.rootContentView), flContentView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (handleHotkey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the hotkey cheat sheet with every hotkey_meta_N label set to the modifier in use. Only
     * the ctrl+shift preference value gives "CTRL+SHIFT"; null or any other value keeps "CTRL".
     */
    public void showHotkeysHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(android.R.string.ok,
                DismissClickListener.instance
        );
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View inflate = layoutInflater.inflate(R.layout.hotkeys_hint_dialog, null, false);
        builder.setView(inflate);

        String hotkeysSettingsKey = getString(R.string.settings_key_hotkeys_settings);
        String hotkeysDefaultValue = getString(R.string.settings_hotkeys_default_value);
        String hotkeysShiftValue = getString(R.string.settings_hotkeys_use_ctrl_shift);
        String newHotkey = "CTRL";
        String pref = preferences.getString(hotkeysSettingsKey, hotkeysDefaultValue);
        if (pref != null && pref.equals(hotkeysShiftValue)) {
            newHotkey = "CTRL+SHIFT";
        }
        new SshNavigationDrawerActivity.Hotkeys(newHotkey);

        // Each label is optional, so a layout may hold fewer than thirteen.
        TextView hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_1);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_2);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_3);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_4);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_5);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_6);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_7);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_8);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_9);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_10);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_11);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_12);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }
        hotKeyView = (TextView) inflate.findViewById(R.id.hotkey_meta_13);
        if (hotKeyView != null) {
            hotKeyView.setText(newHotkey);
        }

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show(). From then on, any key press closes the dialog.
        inflate.setOnKeyListener(new DialogKeyListener(dialog));
    }

    /**
     * The preference holds seconds as a string, so "30" posts 30000 ms and the "-1" default posts
     * -1000. A non-numeric value throws NumberFormatException.
     */
    public void postClosingTimeout() {
        long timeout = 1000L * Integer.parseInt(preferences.getString("timeClosing", "-1"));
        EventBus.getInstance().post(new ClosingTimeoutEvent(timeout));
    }

    public void postConnectionsBroadcast() {
        EventBus.getInstance().post(new ConnectionsBroadcastEvent());
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned here, before onStart, onStop or showHotkeysHint read it.
        preferences = TermiusStorage.getInstance().getPreferences();
        // With the app lock off, a freshly created activity starts with the background flag cleared.
        if (!PasswordChecker.isProtectionEnabled(this)) {
            preferences.edit().putBoolean("is_app_goes_from_bg", false).apply();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keep the content out of the recent-apps thumbnail while paused
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so FLAG_SECURE is set only while the activity is not resumed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        postConnectionsBroadcast();
        // Clears the flag raised in onStop once the activity is visible again.
        if (preferences.getBoolean("is_app_goes_from_bg", false)) {
            preferences.edit().putBoolean("is_app_goes_from_bg", false).apply();
            askForAppLock();
        }
    }

    /**
     * With the app lock on, a return after the lock timer (settings_key_pin_code_timer, an index
     * into time_pin_code_seconds; past its end is "Never") asks for the PIN, or the pattern when
     * that is the lock (PinScreenActivity confirms either).
     */
    private void askForAppLock() {
        int[] timerSeconds = getResources().getIntArray(R.array.time_pin_code_seconds);
        int timer = Integer.parseInt(preferences.getString(getString(R.string.settings_key_pin_code_timer), "5"));
        long away = SystemClock.elapsedRealtime() - preferences.getLong("app_goes_from_bg_time", 0);
        if (PasswordChecker.isProtectionEnabled(this) && timer < timerSeconds.length && away >= 1000L * timerSeconds[timer]) {
            startActivityForResult(new Intent(PinScreenActivity.ACTION_CONFIRM, null, this, PinScreenActivity.class), REQUEST_APP_LOCK);
        }
    }

    /** The app lock not given (the lock screen left): the app closes, still locked. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_LOCK && resultCode != RESULT_OK) {
            finishAffinity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        android.os.PowerManager powerManager = (android.os.PowerManager) getSystemService(POWER_SERVICE);
        boolean isScrOn = powerManager.isScreenOn();
        // A screen turned off counts as leaving the app, even if this process still has foreground
        // importance.
        if (isAppInBackground(this) || !isScrOn) {
            postClosingTimeout();
            preferences.edit().putBoolean("is_app_goes_from_bg", true)
                    .putLong("app_goes_from_bg_time", SystemClock.elapsedRealtime()).apply();
            sendBroadcast(new Intent("action_send_connections"));
        }
    }
}

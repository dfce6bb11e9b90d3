/*
 * Sets up the connection settings entries (keep-alive interval and maximum count, OS detection,
 * history parsing, background timeout) and handles their clicks and changes. initPreferences has
 * to run first: it looks each entry up, sets its summary and registers this object as its
 * listener. The handlers recognise an entry by comparing it with these fields by identity. The two
 * keep-alive entries open a numeric input dialog whose accepted value comes back through
 * onPreferenceChange; the other entries are updated there directly.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.server.auditor.ssh.client.settings.EditTextPreferenceDialog;

public class ConnectionPreferences extends BasePreferenceHandler implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    //Connection
    private Preference keepAliveIntervalPreference;
    private Preference keepAliveMaxCountPreference;

    private CheckBoxPreference detectOsPreference;

    private CheckBoxPreference parseHistoryPreference;
    private ListPreference backgroundTimeoutPreference;

    public ConnectionPreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initBackgroundTimeout(){
        // The cast needs this entry to be a ListPreference, or it throws ClassCastException.
        backgroundTimeoutPreference = (ListPreference) findPreference(R.string.settings_key_background_timeout);
        updateSummary(backgroundTimeoutPreference);
        backgroundTimeoutPreference.setOnPreferenceChangeListener(this);
    }

    private void initKeepAliveInterval() {
        keepAliveIntervalPreference = findPreference(R.string.settings_key_keep_alive_interval);
        // The summary shows the stored "keep_alive_interval" string in the seconds format, with
        // "60" when nothing is stored.
        keepAliveIntervalPreference.setSummary(String.format(context.getString(R.string.settings_summary_format_seconds), preferences.getString("keep_alive_interval", String.valueOf(60))));
        keepAliveIntervalPreference.setOnPreferenceClickListener(this);
    }

    private void initKeepAliveMaxCount() {
        keepAliveMaxCountPreference = findPreference(R.string.settings_key_keep_alive_max_count);
        // Shown as the bare stored string, with "1" when no count is stored.
        keepAliveMaxCountPreference.setSummary(preferences.getString("keep_alive_max_count", String.valueOf(1)));
        keepAliveMaxCountPreference.setOnPreferenceClickListener(this);
    }

    private void initDetectOs() {
        detectOsPreference = (CheckBoxPreference) findPreference(R.string.settings_key_detect_os);
        detectOsPreference.setOnPreferenceChangeListener(this);
    }

    private void initParseHistory() {
        parseHistoryPreference = (CheckBoxPreference) findPreference(R.string.settings_key_parse_history);
        parseHistoryPreference.setOnPreferenceClickListener(this);
        // History parsing is listed only in pro mode; otherwise it is taken out of the category,
        // so its click handler cannot fire.
        if (TermiusStorage.getInstance().isProModeActive()) {
            preferenceCategory.addPreference(parseHistoryPreference);
        } else {
            preferenceCategory.removePreference(parseHistoryPreference);
        }
    }

    @Override
    public void initPreferences() {
        initKeepAliveInterval();
        initKeepAliveMaxCount();
        initDetectOs();
        initParseHistory();
        initBackgroundTimeout();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == keepAliveIntervalPreference) {
            // The dialog accepts 1 to Integer.MAX_VALUE seconds and offers 60 as its default; this
            // object is its change listener, so an accepted value arrives in onPreferenceChange.
            EditTextPreferenceDialog dialog = new EditTextPreferenceDialog(context,
                    preference,
                    R.string.settings_seconds,
                    1,
                    Integer.MAX_VALUE,
                    60);
            dialog.setOnChangeListener(this);
            dialog.showDialog();
        } else if (preference == keepAliveMaxCountPreference) {
            EditTextPreferenceDialog dialog = new EditTextPreferenceDialog(context,
                    preference,
                    R.string.settings_tries,
                    1,
                    Integer.MAX_VALUE,
                    1);
            dialog.setOnChangeListener(this);
            dialog.showDialog();
        }
        // Both branches show their dialog and still return false.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == keepAliveIntervalPreference) {
            // The base handler's onIntPreferenceChange gets the bounds and summary format: 0 to
            // Integer.MAX_VALUE with the seconds format for the interval, 1 to Integer.MAX_VALUE
            // with the default format for the count.
            onIntPreferenceChange(keepAliveIntervalPreference,
                    newValue,
                    0,
                    Integer.MAX_VALUE,
                    R.string.settings_summary_format_seconds);
        } else if (preference == keepAliveMaxCountPreference) {
            onIntPreferenceChange(keepAliveMaxCountPreference,
                    newValue,
                    1,
                    Integer.MAX_VALUE,
                    R.string.settings_summary_default);
        } else if (preference == detectOsPreference) {
            // Because this method returns false, the checkbox changes only through this explicit
            // setChecked.
            detectOsPreference.setChecked((boolean) newValue);
        } else if (preference == backgroundTimeoutPreference){
            // The timeout is written to shared preferences by hand, then the list's value is set
            // and its summary becomes the entry label matching the new value.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(preference.getKey(), (String) newValue).apply();
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setValue((String) newValue);
            preference.setSummary(listPreference.getEntry());
        }
        // Returning false tells the preference framework not to store newValue itself, so every
        // branch above does its own saving and updating.
        return false;
    }
}

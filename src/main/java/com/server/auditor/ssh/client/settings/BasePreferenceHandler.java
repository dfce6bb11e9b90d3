/*
 * Base for handlers that each manage one settings category. The constructor stores the context,
 * the category and the shared app preferences, then calls initPreferences so the subclass can find
 * and wire its preferences. onIntPreferenceChange checks text as an in-range integer, saves it and
 * updates the summary.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Context;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;

public abstract class BasePreferenceHandler {
    public final AppPreferences preferences;
    protected final Context context;
    protected final PreferenceCategory preferenceCategory;

    protected BasePreferenceHandler(Context context, PreferenceCategory preferenceCategory) {
        this.context = context;
        this.preferenceCategory = preferenceCategory;
        this.preferences = TermiusStorage.getInstance().getPreferences();
        // This runs from the superclass constructor, so subclass field initializers have not run
        // yet inside initPreferences.
        initPreferences();
    }

    protected abstract void initPreferences();

    /**
     * Resolves resId to its key text, then searches only this category.
     */
    protected Preference findPreference(int resId) {
        return preferenceCategory.findPreference(context.getString(resId));
    }

    protected void updateSummary(ListPreference listPreference) {
        listPreference.setSummary(listPreference.getEntry());
    }

    protected boolean onIntPreferenceChange(Preference preference,
                                            Object newValue,
                                            int minValue,
                                            int maxValue,
                                            int summaryFormatId) {
        // A non-String newValue throws ClassCastException here.
        String strParam = (String) newValue;
        if (strParam.length() == 0) {
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }

        int intParam;
        try {
            intParam = Integer.parseInt(strParam);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }

        // The bounds are inclusive: with 1 and 10, "10" passes while "11" shows the toast and
        // returns false.
        if (intParam < minValue || intParam > maxValue) {
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }

        // Saves the reparsed number, so input "05" is stored and put into the summary as "5".
        preferences.edit().putString(preference.getKey(), Integer.toString(intParam)).apply();
        preference.setSummary(String.format(context.getString(summaryFormatId), Integer.toString(intParam)));
        return true;
    }
}

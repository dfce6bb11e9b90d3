/*
 * Saves the on, vibrate and sound choices from the bell settings dialog under "bell_settings",
 * "bell_vibration" and "bell_sound" in the app's shared preferences, then rewrites the bell
 * preference's summary to match them.
 */
package com.server.auditor.ssh.client.settings.preferences;

import androidx.preference.Preference;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.dialogs.BellSettingsDialog;

class BellSettingsCallback implements BellSettingsDialog.Listener{

    private Preference p;
    private TerminalPreferences parent;

    BellSettingsCallback(TerminalPreferences parent, Preference p){
        this.parent = parent;
        this.p = p;
    }

    @Override
    public void onSettingsChanged(boolean isEnabled, boolean isVibrate, boolean isSound) {
        // Save settings
        TermiusStorage.getInstance().getPreferences()
                .edit()
                .putBoolean("bell_settings", isEnabled)
                .putBoolean("bell_vibration", isVibrate)
                .putBoolean("bell_sound", isSound)
                .apply();
        // Off wins over the two flags: the summary says disabled, though both flags are still
        // saved above.
        if (!isEnabled) {
            p.setSummary(R.string.settings_bell_disabled);
        } else {
            // With the bell on, both flags pick the combined text, one flag its own text, and
            // neither the "none" text; vibrate true and sound false gives settings_bell_vibration.
            p.setSummary(isVibrate & isSound ? R.string.settings_bell_vibration_and_sound :
                    isVibrate ? R.string.settings_bell_vibration :
                            isSound ? R.string.settings_bell_sound :
                                    R.string.settings_bell_none);
        }
    }
}

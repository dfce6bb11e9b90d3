/*
 * Writes the execute switch state to the key_sidepanel_command_execute preference on every toggle;
 * TerminalSnippetManager reads that key to decide whether a newline follows the script, and
 * apply() saves it asynchronously.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.server.auditor.ssh.client.app.AppPreferences;

public final class ExecuteSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final AppPreferences preferences;

    public ExecuteSwitchListener(AppPreferences appPreferences) {
        this.preferences = appPreferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putBoolean("key_sidepanel_command_execute", isChecked);
        edit.apply();
    }
}

/*
 * Adapts ActivityLauncher.Callback to a settings fragment, so a launch request starts the activity
 * through that fragment and its result comes back to the fragment.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Intent;

import com.server.auditor.ssh.client.settings.preferences.handlers.ActivityLauncher;

class FragmentActivityLauncher implements ActivityLauncher.Callback {
    final SettingsPreferenceFragment fragment;

    FragmentActivityLauncher(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}

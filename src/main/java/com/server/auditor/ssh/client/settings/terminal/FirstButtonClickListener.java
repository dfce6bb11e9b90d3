/*
 * Forwards a button click to FontSettingsFragment.resetColorSchemeSelection, passing the clicked
 * view along.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.view.View;

public final class FirstButtonClickListener implements View.OnClickListener {
    private final FontSettingsFragment presenter;

    public FirstButtonClickListener(FontSettingsFragment fontSettingsFragment) {
        presenter = fontSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        presenter.resetColorSchemeSelection(view);
    }
}

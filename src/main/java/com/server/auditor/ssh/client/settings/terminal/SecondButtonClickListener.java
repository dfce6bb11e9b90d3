/*
 * Forwards a button click to FontSettingsFragment.resetFontSize, passing the clicked view along.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.view.View;

public final class SecondButtonClickListener implements View.OnClickListener {
    private final FontSettingsFragment presenter;

    public SecondButtonClickListener(FontSettingsFragment fontSettingsFragment) {
        presenter = fontSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        presenter.resetFontSize(view);
    }
}

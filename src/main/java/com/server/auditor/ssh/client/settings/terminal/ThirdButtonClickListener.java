/*
 * Forwards a click to TagManagerFragment.onFabClick along with the clicked view.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.view.View;

public final class ThirdButtonClickListener implements View.OnClickListener {
    private final TagManagerFragment owner;

    public ThirdButtonClickListener(TagManagerFragment tagManagerFragment) {
        owner = tagManagerFragment;
    }

    @Override
    public final void onClick(View view) {
        owner.onFabClick(view);
    }
}

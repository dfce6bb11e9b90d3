/*
 * Hands an item picked from the ECDSA size popup to the generator screen's onEcdsaSizeSelected,
 * whose answer says whether the click was consumed.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/** A picked ECDSA size. */
final class KeySizeMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final SshKeyGenActivity activity;

    KeySizeMenuListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.onEcdsaSizeSelected(item);
    }
}

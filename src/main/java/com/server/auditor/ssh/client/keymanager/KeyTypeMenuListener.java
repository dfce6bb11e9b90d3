/*
 * Hands an item picked from the key type popup to the generator screen's onKeyTypeSelected, whose
 * answer says whether the click was consumed.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/** A picked key type. */
final class KeyTypeMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final SshKeyGenActivity activity;

    KeyTypeMenuListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.onKeyTypeSelected(item);
    }
}

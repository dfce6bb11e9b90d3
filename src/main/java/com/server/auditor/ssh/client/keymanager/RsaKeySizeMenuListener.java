/*
 * Hands an item picked from the RSA size popup to the generator screen's onRsaSizeSelected, whose
 * answer says whether the click was consumed.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/** A picked RSA size. */
final class RsaKeySizeMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final SshKeyGenActivity activity;

    RsaKeySizeMenuListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.onRsaSizeSelected(item);
    }
}

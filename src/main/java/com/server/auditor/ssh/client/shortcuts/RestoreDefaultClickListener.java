/*
 * Click handler for the restore-defaults dialog button. Any click, whatever its which value, calls
 * ShortcutsFragment.restoreDefaultShortcuts.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.content.DialogInterface;

class RestoreDefaultClickListener implements DialogInterface.OnClickListener {
    final ShortcutsFragment shortcuts;

    RestoreDefaultClickListener(ShortcutsFragment shortcuts) {
        this.shortcuts = shortcuts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.shortcuts.restoreDefaultShortcuts();
    }
}

package com.server.auditor.ssh.client.shortcuts;

/**
 * Told when a shortcut row's delete button is tapped.
 */
public interface OnShortcutDeleteListener {

    void onShortcutDelete(int position);
}

package com.server.auditor.ssh.client.shortcuts;

/**
 * Deletes the tapped shortcut through the screen, which offers to undo it.
 */
class ShortcutDeleteAction implements OnShortcutDeleteListener {
    private final ShortcutsFragment fragment;

    ShortcutDeleteAction(ShortcutsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShortcutDelete(int position) {
        ShortcutsFragment.deleteItemAt(fragment, position);
    }
}

package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.widget.PopupWindow;

/** Drops the manager's tab menu once it is dismissed. */
class TabMenuDismissListener implements PopupWindow.OnDismissListener {

    private final TerminalTabManager manager;

    TabMenuDismissListener(TerminalTabManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss() {
        manager.destroyContextMenu();
    }
}

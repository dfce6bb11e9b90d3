package com.server.auditor.ssh.client.fragments.containers;

import android.view.View;

/**
 * Opens quick connect; the view is the screen's quick connect field, or null from a hotkey.
 */
public interface QuickConnectListener {
    void onQuickConnect(View view);
}

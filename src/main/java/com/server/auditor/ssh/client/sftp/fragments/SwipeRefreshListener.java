/*
 * Answers a pull-to-refresh on an SFTP pane. If the pane has a session, the pane's sort step runs.
 * If not, the refresh indicator is simply stopped.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pulling the list down lists the pane's directory again. */
final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SftpFileSystemFragment panel;

    SwipeRefreshListener(SftpFileSystemFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onRefresh() {
        if (panel.getSftpSession() != null) {
            panel.applySortMode();
        } else {
            // Without a session nothing is listed, so the spinner that the pull started is turned
            // off here.
            panel.swipeRefreshLayout.setRefreshing(false);
        }
    }
}

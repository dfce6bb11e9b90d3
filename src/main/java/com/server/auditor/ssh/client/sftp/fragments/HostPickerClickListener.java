package com.server.auditor.ssh.client.sftp.fragments;

import android.view.View;

/** A tap on the pane's host header opens the host picker. */
final class HostPickerClickListener implements View.OnClickListener {
    private final SftpFileSystemFragment panel;

    HostPickerClickListener(SftpFileSystemFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.onHostPickerClick(v);
    }
}

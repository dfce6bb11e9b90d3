/*
 * Forwards a host chosen in the host picker to the SFTP file callback, together with the pane
 * captured at construction, so the callback receives both.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;
import com.server.auditor.ssh.client.models.Host;

public final class HostSelectListener implements HostPickerContract.HostPickedListener {
    private final SftpFragment.FileCallback callback;
    private final SftpFileSystemFragment panel;

    public HostSelectListener(SftpFragment.FileCallback callback, SftpFileSystemFragment panel) {
        this.callback = callback;
        this.panel = panel;
    }

    @Override
    public final void onHostPicked(Host host) {
        callback.onHostSelected(panel, host);
    }
}

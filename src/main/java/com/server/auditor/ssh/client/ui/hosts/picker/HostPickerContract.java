package com.server.auditor.ssh.client.ui.hosts.picker;

import com.server.auditor.ssh.client.models.Host;

/** The host picker's side of its callers. */
public interface HostPickerContract {

    /** Told the host that was picked from the list. */
    interface HostPickedListener {
        void onHostPicked(Host host);
    }
}

package com.server.auditor.ssh.client.ui.hosts;

import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;

/** The known hosts list and a known host's saved hosts, as the launcher answers them. */
public final class HostsCallback {

    /** What the user picks there. */
    public interface Listener {
        /** A known host's screen was closed. */
        void onDismissed();

        void onKnownHostSelected(KnownHost knownHost);

        /** A saved host with a known host's address: it connects. */
        void onConnectionSelected(Connection connection);
    }

    private HostsCallback() {
    }
}

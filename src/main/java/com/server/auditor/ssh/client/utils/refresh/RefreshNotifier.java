package com.server.auditor.ssh.client.utils.refresh;

/**
 * Holds the listener a list reloads through.
 */
public final class RefreshNotifier {

    private RefreshNotifier() {
    }

    public interface Listener {
        void reload();
    }
}

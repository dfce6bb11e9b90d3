/*
 * Posted to the refresh layout so that showRefreshing runs from the view's message queue on the UI
 * thread.
 */
package com.server.auditor.ssh.client.settings.terminal;

public final class DiscoveryStartedTask implements Runnable {
    private final NsdDiscoveryListener discoveryListener;

    public DiscoveryStartedTask(NsdDiscoveryListener discoveryListener) {
        this.discoveryListener = discoveryListener;
    }

    @Override
    public final void run() {
        discoveryListener.showRefreshing();
    }
}

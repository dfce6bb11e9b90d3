/*
 * Posted to the refresh layout when discovery stops and carries the service type. stopRefreshing
 * receives it as its message and resets the spinner only when it is empty.
 */
package com.server.auditor.ssh.client.settings.terminal;

public final class DiscoveryStoppedTask implements Runnable {
    private final NsdDiscoveryListener discoveryListener;
    private final String serviceType;

    public DiscoveryStoppedTask(NsdDiscoveryListener discoveryListener, String serviceType) {
        this.discoveryListener = discoveryListener;
        this.serviceType = serviceType;
    }

    @Override
    public final void run() {
        discoveryListener.stopRefreshing(serviceType);
    }
}

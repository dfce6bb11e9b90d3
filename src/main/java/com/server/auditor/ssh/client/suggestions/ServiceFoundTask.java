/*
 * Runnable that hands one discovered service to the listener's addLocalHost, letting the discovery
 * callback post the insertion to a view instead of doing it directly.
 */
package com.server.auditor.ssh.client.suggestions;

import android.net.nsd.NsdServiceInfo;

public final class ServiceFoundTask implements Runnable {

    private final HostDiscoveryListener listener;
    private final NsdServiceInfo serviceInfo;

    public ServiceFoundTask(HostDiscoveryListener listener, NsdServiceInfo serviceInfo) {
        this.listener = listener;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public void run() {
        listener.addLocalHost(serviceInfo);
    }
}

/*
 * Carries one found service through a post on the refresh layout to the UI thread, where
 * addService appends it to the host list if the fragment is still added.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.net.nsd.NsdServiceInfo;

public final class ServiceFoundTask implements Runnable {
    private final NsdDiscoveryListener discoveryListener;
    private final NsdServiceInfo serviceInfo;

    public ServiceFoundTask(NsdDiscoveryListener discoveryListener, NsdServiceInfo serviceInfo) {
        this.discoveryListener = discoveryListener;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public final void run() {
        discoveryListener.addService(serviceInfo);
    }
}

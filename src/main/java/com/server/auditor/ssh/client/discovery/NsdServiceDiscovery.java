/*
 * Entry point for network service discovery. It owns one NsdHelper and asks it to discover a fixed
 * list of service types (SSH, IPP, telnet and workstation), reporting to the caller's listener.
 * stopDiscovery forwards to the same helper, so stopping affects whatever run that helper has
 * started.
 */
package com.server.auditor.ssh.client.discovery;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class NsdServiceDiscovery {
    /**
     * Built once in the static block and passed whole to NsdHelper.discover on every start; the
     * order of entries is the order they are listed.
     */
    private static final List<String> SERVICE_TYPES;
    private final NsdHelper discoveryManager;

    static {
        SERVICE_TYPES = new ArrayList<>();
        SERVICE_TYPES.add("_ssh._tcp");
        SERVICE_TYPES.add("_ipp._tcp");
        SERVICE_TYPES.add("_telnet._tcp");
        SERVICE_TYPES.add("_workstation._tcp");
    }

    public NsdServiceDiscovery(Context context) {
        this.discoveryManager = new NsdHelper(context);
    }

    private void startDiscovery(NsdManager.DiscoveryListener discoveryListener) {
        this.discoveryManager.discover(discoveryListener, SERVICE_TYPES);
    }

    public void stopDiscovery() {
        this.discoveryManager.stopDiscovery();
    }

    /**
     * The public start call only delegates, so each call starts a new discover run on the same
     * helper.
     */
    public void discoverServices(NsdManager.DiscoveryListener discoveryListener) {
        startDiscovery(discoveryListener);
    }
}

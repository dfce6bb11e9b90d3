package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

/** Hosts by their address, ignoring case; hosts without one come first. */
public class HostAddressComparator implements Comparator<Host> {
    @Override
    public int compare(Host first, Host second) {
        String a = first.getHost() == null ? "" : first.getHost();
        String b = second.getHost() == null ? "" : second.getHost();
        return a.compareToIgnoreCase(b);
    }
}

package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

/** Hosts by their shown name (alias, else address), ignoring case. */
public class HostNameComparator implements Comparator<Host> {
    @Override
    public int compare(Host first, Host second) {
        return first.getHeaderText().compareToIgnoreCase(second.getHeaderText());
    }
}

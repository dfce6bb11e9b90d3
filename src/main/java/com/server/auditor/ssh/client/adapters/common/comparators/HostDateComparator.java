package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

/** Newest hosts first: the sync date text ("yyyy-MM-dd HH:mm:ss") sorts as the date does. */
public class HostDateComparator implements Comparator<Host> {
    @Override
    public int compare(Host first, Host second) {
        return String.valueOf(second.getCreatedAt()).compareTo(String.valueOf(first.getCreatedAt()));
    }
}

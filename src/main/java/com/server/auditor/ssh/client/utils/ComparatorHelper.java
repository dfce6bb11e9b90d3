package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

/**
 * Comparison helpers for host lists.
 */
public final class ComparatorHelper {

    private ComparatorHelper() {
    }

    /** Compares with the first comparator, and with the second on a tie. */
    public static int access$2900(Comparator first, Comparator second, Host a, Host b) {
        int result = first.compare(a, b);
        return result != 0 ? result : second.compare(a, b);
    }
}

/*
 * Immutable holder for a single boolean flag, fixed at construction.
 */
package com.server.auditor.ssh.client.ui;

public class FlagHolder {
    public final boolean enabled;

    public FlagHolder(boolean z) {
        this.enabled = z;
    }
}

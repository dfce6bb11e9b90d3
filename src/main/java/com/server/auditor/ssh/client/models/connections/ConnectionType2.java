package com.server.auditor.ssh.client.models.connections;

/**
 * Where a connection runs: on a remote host or on this device.
 */
public enum ConnectionType2 {
    remote, local
}

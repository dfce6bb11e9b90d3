package com.server.auditor.ssh.client.models.connections;

/**
 * What a connection speaks: SSH, Telnet, both (a host with both sections), a local shell, or none.
 */
public enum ConnectionType {
    ssh, telnet, both_ssh_telnet, local, none;

    /** "ssh" and "mosh" give ssh, "telnet" gives telnet, anything else none. */
    public static ConnectionType fromScheme(String scheme) {
        if ("ssh".equals(scheme) || "mosh".equals(scheme)) {
            return ssh;
        }
        return "telnet".equals(scheme) ? telnet : none;
    }
}

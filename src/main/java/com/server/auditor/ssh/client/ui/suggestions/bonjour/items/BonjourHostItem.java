package com.server.auditor.ssh.client.ui.suggestions.bonjour.items;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A host found on the local network by DNS-SD. Its title is the service name, its subtitle the
 * resolved address and port. An _ssh._tcp service gives an SSH connection and a _telnet._tcp one a
 * Telnet connection on the service's port; other service types give the address only.
 */
public class BonjourHostItem extends HostItem {
    /**
     * @param headerResId the string resource of a list section to show the item under, 0 for
     *                    none; the card picker shows no sections, so it is not kept
     */
    public BonjourHostItem(NsdServiceInfo serviceInfo, int headerResId) {
        super(serviceInfo.getServiceName(), getAddress(serviceInfo) + ":" + serviceInfo.getPort(),
                buildConnection(serviceInfo));
    }

    /** The resolved address, or the service name when the service was not resolved. */
    private static String getAddress(NsdServiceInfo serviceInfo) {
        return serviceInfo.getHost() != null ? serviceInfo.getHost().getHostAddress()
                : serviceInfo.getServiceName();
    }

    private static ActiveConnection buildConnection(NsdServiceInfo serviceInfo) {
        ActiveConnection connection = new ActiveConnection(getAddress(serviceInfo));
        connection.setAlias(serviceInfo.getServiceName());
        // Resolved services name their type with dots around it ("._ssh._tcp"), found ones do not.
        String type = serviceInfo.getServiceType() != null ? serviceInfo.getServiceType() : "";
        ConnectionRemoteProperties props = null;
        if (type.contains("_ssh._tcp")) {
            props = new SshProperties();
            connection.setConfig(ConnectionType.ssh, props);
        } else if (type.contains("_telnet._tcp")) {
            props = new TelnetProperties();
            connection.setConfig(ConnectionType.telnet, props);
        }
        if (props != null) {
            props.setPort(serviceInfo.getPort());
        }
        return connection;
    }
}

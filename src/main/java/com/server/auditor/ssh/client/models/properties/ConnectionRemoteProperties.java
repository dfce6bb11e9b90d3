package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * Settings of a connection to another machine: its port and the identity to log in with.
 */
public abstract class ConnectionRemoteProperties extends ConnectionProperties {

    protected Integer port;
    protected Identity identity;

    protected ConnectionRemoteProperties() {
    }

    protected ConnectionRemoteProperties(ConnectionRemoteProperties other) {
        super(other);
        port = other.port;
        identity = other.identity;
    }

    protected abstract int getDefaultPort();

    @Override
    public void mergeWith(ConnectionProperties parent) {
        super.mergeWith(parent);
        ConnectionRemoteProperties remote = (ConnectionRemoteProperties) parent;
        if (port == null || port == 0) port = remote.port;
        if (identity == null) identity = remote.identity;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /** The port, or the protocol's default when it is unset. */
    public int getPortOrDefaultValue() {
        return port != null && port != 0 ? port : getDefaultPort();
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public String getUser() {
        return identity != null ? identity.getUsername() : null;
    }

    public String getPassword() {
        return identity != null ? identity.getPassword() : null;
    }

    /** The proxy the connection goes through; only SSH settings have one. */
    public Proxy getProxy() {
        return null;
    }
}

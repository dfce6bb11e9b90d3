/*
 * An immutable record of a proxy's type, host, port and login identity. It is serializable, so the
 * Identity it holds has to be serializable too.
 */
package com.server.auditor.ssh.client.models.proxy;

import com.server.auditor.ssh.client.models.Identity;

import java.io.Serializable;

/**
 * A proxy to connect through: its type (http, socks4, socks5), address, port and identity.
 */
public class Proxy implements Serializable {

    private final String type;
    private final String host;
    /**
     * An Integer that the constructor stores as given, so it may be null.
     */
    private final Integer port;
    private final Identity identity;

    public Proxy(String type, String host, Integer port, Identity identity) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identity = identity;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public Identity getIdentity() {
        return identity;
    }
}

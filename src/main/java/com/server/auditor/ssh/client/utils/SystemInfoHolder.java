package com.server.auditor.ssh.client.utils;

import java.net.URI;

/** Facts about this device for the file browser. */
public final class SystemInfoHolder {

    private static final SystemInfoHolder INSTANCE = new SystemInfoHolder();

    private SystemInfoHolder() {
    }

    public static SystemInfoHolder getInstance() {
        return INSTANCE;
    }

    /** This device's own host name, for its local terminal. */
    public String getHost() {
        return getLocalUri().getHost();
    }

    /** The address the device's own file system goes by: local://localhost. */
    public static URI getLocalUri() {
        return URI.create("local://localhost");
    }
}

package com.server.auditor.ssh.client.utils;

import java.net.URI;

/** Facts about this device for the file browser. */
public final class SystemInfoHolder {

    private SystemInfoHolder() {
    }

    /** The address the device's own file system goes by: local://localhost. */
    public static URI getLocalUri() {
        return URI.create("local://localhost");
    }
}

package com.server.auditor.ssh.client.models.properties;

import java.io.Serializable;

/**
 * A shell on this device: the path of its binary.
 */
public class LocalProperties implements Serializable {

    private final String localPath;

    public LocalProperties(String localPath) {
        this.localPath = localPath;
    }

    public LocalProperties(LocalProperties other) {
        this(other.localPath);
    }

    public String getLocalPath() {
        return localPath;
    }
}

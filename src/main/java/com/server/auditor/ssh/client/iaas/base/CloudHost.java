package com.server.auditor.ssh.client.iaas.base;

import java.util.List;

/** A server found in a cloud account: its name, address, tags and zone, to be saved as a host. */
public class CloudHost {

    private final String name;
    private final String address;
    private final List<String> tags;
    private final String zone;

    public CloudHost(String name, String address, List<String> tags, String zone) {
        this.name = name;
        this.address = address;
        this.tags = tags;
        this.zone = zone;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getZone() {
        return zone;
    }
}

package com.server.auditor.ssh.client.ui.groups.picker;

import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/** What a host picker row offers: every saved host except the excluded ones (none by default). */
public class HostPickerOptions {
    private final List<Host> excludedHosts = new ArrayList<>();

    public List<Host> getExcludedHosts() {
        return excludedHosts;
    }
}

/*
 * Telnet settings that add nothing beyond the inherited port, identity and terminal fields. They
 * supply their own default port and group loader.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.utils.properties.TelnetPropertiesLoader;

/**
 * Telnet settings: port, identity and the terminal settings.
 */
public class TelnetProperties extends ConnectionRemoteProperties {

    public TelnetProperties() {
    }

    public TelnetProperties(TelnetProperties other) {
        super(other);
    }

    @Override
    protected int getDefaultPort() {
        // Used by getPortOrDefaultValue when port is null or 0.
        return 23;
    }

    @Override
    protected ConnectionProperties loadForGroup(long groupId) {
        return TelnetPropertiesLoader.loadForGroup(groupId);
    }
}

// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.properties.SshPropertiesLoader;
import com.server.auditor.ssh.client.utils.properties.TelnetPropertiesLoader;

public class TerminalConnectionManager {

    /** Fills a host's unset SSH and Telnet values from its group chain. */
    public static void mergeGroupConfig(BaseConnection connection) {
        if (connection instanceof Host) {
            SshPropertiesLoader.load((Host) connection);
            TelnetPropertiesLoader.load((Host) connection);
        }
    }
}

package com.server.auditor.ssh.client.utils.properties;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A host's Telnet settings merged with its group's: a value the host leaves unset is taken from its
 * group, then from the group's parent, and so on up.
 */
public class TelnetPropertiesLoader {

    /** The group chain's merged settings; empty ones when no group in it has Telnet settings. */
    public static TelnetProperties loadForGroup(Long groupId) {
        TelnetProperties merged = mergeGroupChain(groupId);
        return merged != null ? merged : new TelnetProperties();
    }

    /**
     * Fills the host's unset values from its group chain. A host without Telnet settings gets the
     * chain's, when some group in it has them.
     */
    public static void load(Host host) {
        if (host.getGroup() == null) {
            return;
        }
        TelnetProperties groupProperties = mergeGroupChain(host.getGroup().getIdInDatabase());
        if (groupProperties == null) {
            return;
        }
        if (host.getTelnetProperties() == null) {
            host.setTelnetProperties(groupProperties);
        } else {
            host.getTelnetProperties().mergeWith(groupProperties);
        }
    }

    private static TelnetProperties mergeGroupChain(Long groupId) {
        GroupDBAdapter groups = App.getInstance().getGroupDBAdapter();
        TelnetProperties merged = null;
        GroupDBModel group = groupId != null ? groups.getItemByLocalId(groupId) : null;
        while (group != null) {
            TelnetRemoteConfigDBModel config = group.getTelnetConfigId() != null
                    ? App.getInstance().getTelnetConfigDBAdapter().getItemByLocalId(group.getTelnetConfigId()) : null;
            if (config != null) {
                if (merged == null) {
                    merged = config.convertToTelnetConfig();
                } else {
                    merged.mergeWith(config.convertToTelnetConfig());
                }
            }
            group = group.getParentGroupId() != null ? groups.getItemByLocalId(group.getParentGroupId()) : null;
        }
        return merged;
    }
}

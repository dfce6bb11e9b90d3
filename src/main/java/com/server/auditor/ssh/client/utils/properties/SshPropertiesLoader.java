package com.server.auditor.ssh.client.utils.properties;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A host's SSH settings merged with its group's: a value the host leaves unset is taken from its
 * group, then from the group's parent, and so on up.
 */
public class SshPropertiesLoader {

    /** The group chain's merged settings; empty ones when no group in it has SSH settings. */
    public static SshProperties loadForGroup(Long groupId) {
        SshProperties merged = mergeGroupChain(groupId);
        return merged != null ? merged : new SshProperties();
    }

    /**
     * Fills the host's unset values from its group chain. A host without SSH settings gets the
     * chain's, when some group in it has them.
     */
    public static void load(Host host) {
        if (host.getGroup() == null) {
            return;
        }
        SshProperties groupProperties = mergeGroupChain(host.getGroup().getIdInDatabase());
        if (groupProperties == null) {
            return;
        }
        if (host.getSshProperties() == null) {
            host.setSshProperties(groupProperties);
        } else {
            host.getSshProperties().mergeWith(groupProperties);
        }
    }

    private static SshProperties mergeGroupChain(Long groupId) {
        GroupDBAdapter groups = App.getInstance().getGroupDBAdapter();
        SshProperties merged = null;
        GroupDBModel group = groupId != null ? groups.getItemByLocalId(groupId) : null;
        while (group != null) {
            SshRemoteConfigDBModel config = group.getSshConfigId() != null
                    ? App.getInstance().getSshConfigDBAdapter().getItemByLocalId(group.getSshConfigId()) : null;
            if (config != null) {
                if (merged == null) {
                    merged = config.convertToSshConfig();
                } else {
                    merged.mergeWith(config.convertToSshConfig());
                }
            }
            group = group.getParentGroupId() != null ? groups.getItemByLocalId(group.getParentGroupId()) : null;
        }
        return merged;
    }
}
